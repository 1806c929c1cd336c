/*
 * Lists payment options as radio rows and keeps a single selection. Tapping a row stores its id in
 * payType and its index in prePosition, then rebinds all rows so that only the radio at
 * prePosition is checked. Callers read the chosen id with getPayType. setPayType changes that id
 * but not which radio is checked.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.bean.ImageInfo;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.util.List;

public class PayModeAdapter extends BaseListAdapter<ImageInfo> {
	/**
	 * -1 means nothing is chosen yet, so no position matches and every radio starts unchecked.
	 */
	private int prePosition = -1;   //最后一次单击条目位置
	private String payType = null;
	
	 public PayModeAdapter(Context context, List<ImageInfo> list) { 
		 super(context, list); 
	 }

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {				
		final ImageInfo beam = getList().get(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_pay_way_view, null);
		}
		
		ImageView ivIcon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView tvName = ViewHolder.get(convertView, R.id.tv_name);
		RadioButton rbSelect = ViewHolder.get(convertView, R.id.rb_select);
		
		mImageLoader.displayImage(beam.getImagepath(), ivIcon, ImageLoadHelper.setOptions(2));
		tvName.setText(beam.getName());
		
		// The checked state is set in both directions because the row view may be recycled from
		// the selected position.
		if (prePosition == position) {
			rbSelect.setChecked(true);
		} else {
			rbSelect.setChecked(false);
		}
		
		setOnInViewClickListener(R.id.convertView, listener);
		
		// The divider is hidden only under the last row. Other rows set it visible again, since a
		// recycled view may carry the hidden state.
		if (position == getList().size() - 1) {
			convertView.findViewById(R.id.view_line).setVisibility(View.INVISIBLE);
		} else {
			convertView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	BaseListAdapter.onInternalClickListener listener = new BaseListAdapter.onInternalClickListener() {
		
		@Override
		public void OnClickListener(View parentV, View v, Integer position,
				Object values, boolean isLongClick) {
			// values is the tapped row's ImageInfo, and its id becomes the pay type.
			ImageInfo info = (ImageInfo) values;
			payType = info.getId();
			prePosition = position;
			notifyDataSetChanged();
		}
	};
	
	public String getPayType() {
		return payType;
	}
	
	public void setPayType(String payType) {
		this.payType = payType;
	}
}
