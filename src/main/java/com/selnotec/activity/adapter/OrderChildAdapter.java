/*
 * Binds the product rows nested inside one order card: image, decoded name, formatted price and
 * quantity. Tapping a row opens a product screen. bindView fills the row from the list entry at
 * position. The shared listener gets that entry back through the base class's in-view click
 * routing and casts it to ProductListInfo.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.bean.ProductListInfo;
import com.ydh6.sports.R;

import java.util.List;

public class OrderChildAdapter extends BaseListAdapter<ProductListInfo> {
	public OrderChildAdapter(Context context, List<ProductListInfo> list) { 
		super(context, list); 
	}  
  
	@Override  
	public View bindView(int position, View convertView, ViewGroup parent) {  
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_order_list_child, null);
		}
		
		ImageView ivHead = ViewHolder.get(convertView, R.id.iv_head);
		TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
		TextView tvPrice = ViewHolder.get(convertView, R.id.tv_price);
		TextView tvCount = ViewHolder.get(convertView, R.id.tv_count);
		
		final ProductListInfo info = getList().get(position);
		
		// The image goes through the base class's image loader, and the price is passed as the
		// argument of the money_common_2 format string.
		mImageLoader.displayImage(info.getImagepath(), ivHead);
		tvTitle.setText(decoderToUTF_8(info.getName()));
		tvPrice.setText(mContext.getResources().getString(R.string.money_common_2, info.getPrice()));
		// Quantity is decoded like the name and prefixed with x, so a quantity of 2 shows as x2.
		tvCount.setText("x" + decoderToUTF_8(info.getQuantity()));
		
		//具体某个商品的单击事件 
		setOnInViewClickListener(R.id.convertView, listener);
		
		return convertView;  
	}  
	
	/**
	 * One listener instance serves every row; it reads only values, so the product id sent with
	 * the 338 fragment intent comes from the item handed over for the tapped row.
	 */
	private onInternalClickListener listener = new onInternalClickListener() {
		
		@Override
		public void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick) {
			ProductListInfo info = (ProductListInfo) values;
			//单击具体的子订单
			mContext.startActivity(AgentActivity.intentForFragment(mContext, 338)
						.putExtra("com.qianseit.westore.EXTRA_VALUE", info.getId()));
		}
	};
}
