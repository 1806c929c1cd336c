/*
 * Lists delivery addresses either for managing them or for picking one. With isMine false, a tap
 * on a row hands the chosen AddressGoodsInfo back to the hosting Activity as the "address" extra
 * with RESULT_OK and finishes it. The edit control opens fragment 289 with the address as
 * EXTRA_DATA in both modes.
 */
package com.selnotec.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.bean.AddressGoodsInfo;
import com.ydh6.sports.R;

import java.util.List;

public class ChooseAddressAdapter extends BaseListAdapter<AddressGoodsInfo> {
	/**
	 * True for the user's own address list, where a row tap does nothing, and false in pick mode;
	 * the constructor always overwrites it.
	 */
	private boolean isMine = true;
	public ChooseAddressAdapter(Context context, List<AddressGoodsInfo> list, boolean isMine) {
		super(context, list);
		this.isMine = isMine;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_choose_address, null);
			setOnInViewClickListener(R.id.convertView, listener);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_choose_address_item_name);
		TextView tv_phone = ViewHolder.get(convertView, R.id.tv_choose_address_item_phone);
		TextView tv_address = ViewHolder.get(convertView, R.id.tv_choose_address_item_address);
		setOnInViewClickListener(R.id.tv_choose_address_item_edit, listener);
		AddressGoodsInfo addressGoodsInfo = getList().get(position);
		tv_name.setText(addressGoodsInfo.getConsignee());
		tv_phone.setText(addressGoodsInfo.getPhone());
		// The area name and street address are joined without a separator, so "X" and "12 Y Rd"
		// give "X12 Y Rd".
		tv_address.setText(addressGoodsInfo.getAreaname()+addressGoodsInfo.getAddress());
		return convertView;
	}
	
	private onInternalClickListener listener = new onInternalClickListener() {
		@Override
		public void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick) {
				if (v.getId() == R.id.convertView) {
					if(!isMine){
						AddressGoodsInfo addressGoodsInfo = getList().get(position);
						Intent intent = new Intent();
						intent.putExtra("address",addressGoodsInfo);
						((Activity)mContext).setResult(Activity.RESULT_OK, intent);
						((Activity)mContext).finish();
					}
			}else {
				mContext.startActivity(AgentActivity.intentForFragment(mContext,289).putExtra("com.qianseit.westore.EXTRA_DATA", ((AddressGoodsInfo)values)));
			}
		}
	};
}
