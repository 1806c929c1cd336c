/*
 * Renders read-only product rows from a list of ProductListInfo: image, decoded name, formatted
 * price and quantity. No click handling is attached.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.bean.ProductListInfo;
import com.ydh6.sports.R;

import java.util.List;

public class OrderProductAdapter extends BaseListAdapter<ProductListInfo> {
	public OrderProductAdapter(Context context, List<ProductListInfo> list) { 
		super(context, list); 
	}  
	
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates through View.inflate on mContext rather than the shared inflater; recycled
			// rows skip inflation either way.
			convertView = View.inflate(mContext, R.layout.item_order_identify_list, null);
		}
		
		TextView tvTitle = ViewHolder.get(convertView, R.id.tv_order_identify_item_title);
		TextView tvPrice = ViewHolder.get(convertView, R.id.tv_order_identify_item_money);
		TextView tvCount = ViewHolder.get(convertView, R.id.tv_order_identify_item_count);
		ImageView ivHead = ViewHolder.get(convertView, R.id.iv_order_identify_item);
		
		ProductListInfo info = getList().get(position);
		
		mImageLoader.displayImage(info.getImagepath(), ivHead);
		tvTitle.setText(decoderToUTF_8(info.getName()));
		tvPrice.setText(mContext.getString(R.string.money_common_2, info.getPrice()));
		// Unlike in the order child rows, the quantity is shown undecoded, so 3 becomes x3.
		tvCount.setText("x" + info.getQuantity());
		
		return convertView;
	}
}
