/*
 * Shows only the title of each topic; tapping a row opens the topic screen through AgentActivity
 * with the row's TopicListInfo attached.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.bean.TopicListInfo;
import com.ydh6.sports.R;

import java.util.List;

public class CommTopAdapter extends BaseListAdapter<TopicListInfo> {

	public CommTopAdapter(Context context, List<TopicListInfo> list) {
		super(context, list);
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_comm_spec_top, null);
		}
		
		TextView tvTitle = ViewHolder.get(convertView, R.id.tv_comm_spec_top_title);
		
		final TopicListInfo listInfo = getList().get(position);
		tvTitle.setText(decoderToUTF_8(listInfo.getTitle()));
		
		// The listener is registered on every bind, whether the row view is new or recycled.
		setOnInViewClickListener(R.id.convertView, listener);
		return convertView;
	}

	private onInternalClickListener listener = new onInternalClickListener() {

		@Override
		public void OnClickListener(View parentV, View v, Integer position,
				Object values, boolean isLongClick) {
			// Uses plain startActivity, so no result comes back from the topic screen.
			mContext.startActivity(AgentActivity
					.intentForFragment(mContext, 294).putExtra(
							"com.qianseit.westore.EXTRA_DATA", (TopicListInfo)values));
		}
	};
}
