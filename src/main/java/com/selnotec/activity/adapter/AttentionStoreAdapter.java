/*
 * Shows followed stores with a head image, name, follower count and sales/coupon badges, and opens
 * a store's page on tap. Badges come from the tag code, and the click listener takes the row's
 * AttentionStoreInfo from values and starts AgentActivity's fragment 328 with the store id as
 * EXTRA_VALUE.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.bean.AttentionStoreInfo;
import com.ydh6.sports.R;

import java.util.List;

public class AttentionStoreAdapter extends BaseListAdapter<AttentionStoreInfo> {
	public AttentionStoreAdapter(Context context, List<AttentionStoreInfo> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_attention_store, null);
		}
		ImageView iv_head = ViewHolder.get(convertView, R.id.iv_head);
		ImageView iv_sales = ViewHolder.get(convertView, R.id.iv_sales);
		ImageView iv_coupon = ViewHolder.get(convertView, R.id.iv_coupon);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_attention = ViewHolder.get(convertView, R.id.tv_attention);
		AttentionStoreInfo attentionStoreInfo = getList().get(position);
		// Tag "1" shows only the sales badge, "2" only the coupon badge, "3" both, and anything
		// else (including null) neither; each branch sets both icons, because a recycled row would
		// otherwise keep the previous row's badges.
		if (TextUtils.equals(attentionStoreInfo.getTag(), "1")) {
			iv_sales.setVisibility(View.VISIBLE);
			iv_coupon.setVisibility(View.GONE);
		} else if (TextUtils.equals(attentionStoreInfo.getTag(), "2")) {
			iv_coupon.setVisibility(View.VISIBLE);
			iv_sales.setVisibility(View.GONE);
		} else if (TextUtils.equals(attentionStoreInfo.getTag(), "3")) {
			iv_coupon.setVisibility(View.VISIBLE);
			iv_sales.setVisibility(View.VISIBLE);
			iv_sales.setVisibility(View.VISIBLE);
		}else{
			iv_coupon.setVisibility(View.GONE);
			iv_sales.setVisibility(View.GONE);
		}
		mImageLoader.displayImage(attentionStoreInfo.getImagepath(), iv_head);
		tv_title.setText(attentionStoreInfo.getName());
		// The follower count is formatted into the attention_people_count string resource.
		tv_attention.setText(mContext.getResources().getString(
				R.string.attention_people_count, attentionStoreInfo.getFollow()));
		setOnInViewClickListener(R.id.convertView, listener);
		return convertView;
	}

	private onInternalClickListener listener = new onInternalClickListener() {
		@Override
		public void OnClickListener(View parentV, View v, Integer position,
				Object values, boolean isLongClick) {
			AttentionStoreInfo attentionStoreInfo = (AttentionStoreInfo) values;
			mContext.startActivity(AgentActivity
					.intentForFragment(mContext,
							328)
					.putExtra("com.qianseit.westore.EXTRA_VALUE",
							attentionStoreInfo.getId()));
		}
	};
}
