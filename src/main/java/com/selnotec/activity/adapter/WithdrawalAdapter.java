/*
 * Lists the three withdrawal methods as string resource ids and binds each to a row of the shared
 * account layout with its icon hidden. Row position therefore also identifies the method chosen.
 */
package com.selnotec.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.ydh6.sports.R;

import java.util.Arrays;

/**
 * The ways to withdraw, in the order of WithdrawDetailFragment's EXTRA_TITLE: 0 WeChat, 1 Alipay,
 * 2 bank card.
 */
public class WithdrawalAdapter extends BaseListAdapter<Integer> {

	public WithdrawalAdapter(Activity activity) {
		// The items are resource ids, not text; setText(int) in bindView resolves them to strings.
		super(activity, Arrays.asList(R.string.withdraw_wechat, R.string.withdraw_alipay, R.string.withdraw_yinlian));
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_account_home, null);
		}
		// The shared layout has an icon slot this list does not use.
		ViewHolder.get(convertView, R.id.iv_item).setVisibility(View.GONE);
		TextView tvName = ViewHolder.get(convertView, R.id.tv_item_name);
		tvName.setText(getItem(position));
		return convertView;
	}
}
