/*
 * Fills the reward strip: each row inflates a small image layout and loads the rewarder's head
 * photo into it through the shared image loader.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.bean.RewardInfo;
import com.ydh6.sports.R;

import java.util.List;

/**
 * The strip of people who rewarded the anchor: one head photo per reward.
 */
public class RewardImageAdapter extends BaseListAdapter<RewardInfo> {

	public RewardImageAdapter(Context context, List<RewardInfo> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is; only the photo is replaced.
			convertView = mInflater.inflate(R.layout.item_reward_image, null);
		}
		ImageView ivHead = ViewHolder.get(convertView, R.id.iv_head);
		// getItem wraps the position modulo the list size, so a position past the end still finds
		// a reward.
		mImageLoader.displayImage(getItem(position).getMember().getHeadphoto(), ivHead);
		return convertView;
	}
}
