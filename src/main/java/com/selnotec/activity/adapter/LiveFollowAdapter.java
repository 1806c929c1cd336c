/*
 * Binds LiveBean live rooms to rows showing a cover image, title, live status, category name and
 * viewer count. Text is shown as-is, without the decoding the other adapters apply.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.bean.LiveBean;
import com.ydh6.sports.R;

import java.util.List;

public class LiveFollowAdapter extends BaseListAdapter<LiveBean> {

	public LiveFollowAdapter(Context context, List<LiveBean> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_lived_list, null);
		}
		LiveBean item = getItem(position);
		ImageView image = ViewHolder.get(convertView, R.id.image);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		TextView tv_category = ViewHolder.get(convertView, R.id.tv_category);
		TextView tv_people = ViewHolder.get(convertView, R.id.tv_people_count);
		TextView tv_status = ViewHolder.get(convertView, R.id.tv_status);
	
		mImageLoader.displayImage(item.getCover(), image);
		tv_content.setText(item.getTitle());
		// Status 0 means the room is live; any other value shows the not-live label.
		if (item.getStatus() == 0) {
			tv_status.setText("直播中");
		} else {
			tv_status.setText("未直播");
		}
		// getCategory is dereferenced directly, so each LiveBean must have a category.
		tv_category.setText(item.getCategory().getName());
		// The viewer count is followed by a unit suffix; for example, 12 looks shows as "12人".
		tv_people.setText(item.getLooks() + "人");
		return convertView;
	}

}
