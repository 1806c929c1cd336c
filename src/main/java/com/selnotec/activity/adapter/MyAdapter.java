/*
 * Renders the rows of a menu-style list of ItemBeam entries, each with an optional icon and a name
 * taken from a string resource. The item_account_home layout is inflated only when no recycled row
 * is passed in.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.bean.ItemBeam;
import com.ydh6.sports.R;

import java.util.List;

public class MyAdapter extends BaseListAdapter<ItemBeam> {
	public MyAdapter(Context context, List<ItemBeam> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_account_home, null);
		}
		ImageView itemHead = ViewHolder.get(convertView, R.id.iv_item);
		ImageView ivTip = ViewHolder.get(convertView, R.id.iv_right_tip);
		TextView tvName = ViewHolder.get(convertView, R.id.tv_item_name);
		
		ItemBeam beam = getList().get(position);
		// An icon value of 0 means the row has no image, so the icon view is hidden rather than
		// loading resource 0.
		if (beam.icon == 0) {
			itemHead.setVisibility(View.GONE);
		} else {
			itemHead.setImageResource(beam.icon);
		}
		
		tvName.setText(beam.name);
		// name holds a string resource id, so this compares ids, and only the version_update row
		// makes the right-side tip image visible.
		if (beam.name == R.string.version_update) {
			ivTip.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
