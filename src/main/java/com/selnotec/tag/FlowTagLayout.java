/*
 * Lays out one child view per adapter item and rebuilds all of them whenever the adapter reports a
 * change. A click on a tag goes to the listener with its position.
 */
package com.selnotec.tag;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.selnotec.activity.custom.TagCloudView;

/**
 * description：由Adapter提供标签、按行排列换行的标签布局
 */

public class FlowTagLayout extends TagCloudView {

	private ListAdapter mAdapter;
	private OnTagClickListener mListener;
	// 0：标签不可选（调用方只用这一种）
	private int mTagCheckedMode;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reloadTags();
		}
	};

	public FlowTagLayout(Context context) {
		super(context);
	}

	public FlowTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTagCheckedMode(int mode) {
		mTagCheckedMode = mode;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		// Detaching from the old adapter stops its later changes from rebuilding this layout.
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		reloadTags();
	}

	private void reloadTags() {
		removeAllViews();
		if (mAdapter == null)
			return;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			// No view is recycled: each reload builds fresh tags from getView with a null
			// convertView.
			final View tag = mAdapter.getView(i, null, this);
			tag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set after the adapter.
					if (mListener != null)
						mListener.onItemClick(FlowTagLayout.this, tag, position);
				}
			});
			addView(tag);
		}
	}
}
