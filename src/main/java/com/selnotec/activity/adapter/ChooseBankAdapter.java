/*
 * Lists withdrawal banks or channels as icon-and-name rows and returns the tapped ImageInfo to the
 * hosting Activity. A tap shows the row's check mark, then 200 ms later sets RESULT_OK with the
 * info as EXTRA_DATA and finishes the Activity, so mContext must be an Activity.
 */
package com.selnotec.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.bean.ImageInfo;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.util.List;

public class ChooseBankAdapter extends BaseListAdapter<ImageInfo> {
	public static final String WITHDRAWAL_WE_CHAT = "0";// 微信
	public static final String WITHDRAWAL_WAY_ZHIFUBAO = "1";// 支付宝
	public static final String WITHDRAWAL_WAY_YINLIAN = "2";// 银联
	private List<Integer[]> mStrings;

	public ChooseBankAdapter(Context context, List<ImageInfo> list) {
		super(context, list);
	}

	private void initDatas() {
		mStrings.add(new Integer[] { R.drawable.icon_bank_jianshe,
				R.string.bank_jianshe });
		mStrings.add(new Integer[] { R.drawable.icon_bank_youzheng,
				R.string.bank_youzheng });
		mStrings.add(new Integer[] { R.drawable.icon_bank_gongshang,
				R.string.bank_gongshang });
		mStrings.add(new Integer[] { R.drawable.icon_bank_nongye,
				R.string.bank_nongye });
		mStrings.add(new Integer[] { R.drawable.icon_bank_guangda,
				R.string.bank_guangda });
		mStrings.add(new Integer[] { R.drawable.icon_bank_zhaoshang,
				R.string.bank_zhaoshang });
		mStrings.add(new Integer[] { R.drawable.icon_bank_minsheng,
				R.string.bank_minsheng });
		mStrings.add(new Integer[] { R.drawable.icon_bank_pufa,
				R.string.bank_pufa });
		mStrings.add(new Integer[] { R.drawable.icon_bank_zhongxin,
				R.string.bank_zhongxin });
		mStrings.add(new Integer[] { R.drawable.icon_bank_huaxia,
				R.string.bank_huaxia });
		mStrings.add(new Integer[] { R.drawable.icon_bank_pingan,
				R.string.bank_pingan });
		mStrings.add(new Integer[] { R.drawable.icon_bank_guangfa,
				R.string.bank_guangfa });
		mStrings.add(new Integer[] { R.drawable.icon_bank_jiaotong,
				R.string.bank_jiaotong });
		mStrings.add(new Integer[] { R.drawable.icon_bank_china,
				R.string.bank_zhongguo });
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_choose_bank, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView tv_title = (TextView) convertView.findViewById(R.id.title);
		final ImageView right = (ImageView) convertView
				.findViewById(R.id.right);
		// The check mark is hidden on every bind, so a recycled row never shows a previous
		// selection.
		right.setVisibility(View.GONE);
		final ImageInfo info = getList().get(position);
		mImageLoader.displayImage(info.getImagepath(), icon, ImageLoadHelper.setOptions(2));
		tv_title.setText(info.getName());
		// A fresh listener is set on each bind and replaces the old one, so a recycled row always
		// returns the item it currently shows, captured as the final info.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right.setVisibility(View.VISIBLE);
				// The 200 ms delay keeps the check mark visible briefly before the screen closes.
				right.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("com.qianseit.westore.EXTRA_DATA", info);
						((Activity) mContext).setResult(Activity.RESULT_OK, intent);
						((Activity) mContext).finish();
					}
				}, 200);
			}
		});
		return convertView;
	}
}
