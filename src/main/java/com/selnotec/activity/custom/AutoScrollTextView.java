/*
 * A one-line headline ticker that shows one item's name at a time and, while auto scroll is on,
 * moves to the next every three seconds. A tap reports the item on show. One runnable re-posts
 * itself to make the loop. Detaching from the window cancels it but keeps the flag, so reattaching
 * resumes it.
 */
package com.selnotec.activity.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selnotec.bean.MainTabInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * description：头条：每隔几秒轮换显示一条，点击回调当前条
 */

public class AutoScrollTextView extends TextView {

	public interface OnItemClickListener {
		void onItemClick(MainTabInfo info);
	}

	private static final long INTERVAL = 3000;

	private List<MainTabInfo> mTextList = new ArrayList<>();
	private int mIndex;
	private boolean mAutoScroll;
	private OnItemClickListener mListener;

	/**
	 * Each run posts itself again, so exactly one chain is live while scrolling is on.
	 */
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			// Ends the chain; a list set empty later stops the loop until startAutoScroll is
			// called again.
			if (!mAutoScroll || mTextList.isEmpty())
				return;
			// Wraps to the start, e.g. with 3 items index 2 goes to 0.
			mIndex = (mIndex + 1) % mTextList.size();
			showCurrent();
			postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollTextView(Context context) {
		this(context, null);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards a tap on an empty list, where mIndex 0 is not a valid item.
				if (mListener != null && mIndex < mTextList.size())
					mListener.onItemClick(mTextList.get(mIndex));
			}
		});
	}

	public void setTextList(List<MainTabInfo> list) {
		// Keeps the caller's list, and resets to the first item so an index from a longer old list
		// is not used.
		mTextList = list == null ? new ArrayList<MainTabInfo>() : list;
		mIndex = 0;
		showCurrent();
	}

	public List<MainTabInfo> getTextList() {
		return mTextList;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	private void showCurrent() {
		setText(mIndex < mTextList.size() ? mTextList.get(mIndex).getName() : "");
	}

	public void startAutoScroll() {
		// Cancels any pending run first, so repeated calls never start a second chain.
		removeCallbacks(mNext);
		mAutoScroll = true;
		postDelayed(mNext, INTERVAL);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		removeCallbacks(mNext);
	}

	public boolean isAutoScroll() {
		return mAutoScroll;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed so no post outlives the window; mAutoScroll stays set for onAttachedToWindow.
		removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll)
			startAutoScroll();
	}
}
