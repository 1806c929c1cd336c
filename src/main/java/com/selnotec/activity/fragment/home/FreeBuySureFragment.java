/*
 * Confirms a free purchase of the GoodsDetailInfo passed in the fragment arguments. initDatas
 * fills in the name, unit price, count, total and the user's mobile number. A tap on the buy
 * button sends the product id through HttpUtil.freeBuyNowProduct, and on success a one-button
 * dialog shows the server message. goodInfo is set in initDatas and read in onClick, so without
 * the argument the views stay empty and the tap does nothing.
 */
package com.selnotec.activity.fragment.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.bean.GoodsDetailInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import org.json.JSONObject;

import java.math.BigDecimal;

public class FreeBuySureFragment extends ActionBarFragment {
	private TextView tvName;
	private TextView tvPrice;
	private TextView tvSmallPrice;
	private TextView tvTotalPrice;
	private TextView tvCount;
	private TextView tvGoodCount;
	private TextView tvPhone;
	/**
	 * Null when the arguments lack the extra; onClick skips the request in that case.
	 */
	private GoodsDetailInfo goodInfo;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_free_buy_sure;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("请确认");
		tvName = (TextView) findViewById(R.id.tv_good_name);
		tvPrice = (TextView) findViewById(R.id.tv_good_price);
		tvSmallPrice = (TextView) findViewById(R.id.tv_good_small_price);
		tvTotalPrice = (TextView) findViewById(R.id.tv_good_total_price);
		tvCount = (TextView) findViewById(R.id.tv_good_count);
		tvGoodCount = (TextView) findViewById(R.id.tv_good_total_goods);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		findViewById(R.id.btn_buy_now, true);
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			goodInfo = (GoodsDetailInfo) bundle
					.getSerializable("com.qianseit.westore.EXTRA_DATA");
			if (goodInfo != null) {
				tvName.setText(Run.decoderToUTF_8(goodInfo.getName()));
				// The unit price fills both price views through the same money format string.
				tvPrice.setText(getString(R.string.money_common_2,
						goodInfo.getPrice()));
				tvSmallPrice.setText(getString(R.string.money_common_2,
						goodInfo.getPrice()));
				tvCount.setText(Run.decoderToUTF_8(goodInfo.getBuyCount()));
				// The count is wrapped in a fixed prefix and suffix to form the summary line.
				tvGoodCount.setText(Run.buildString("共", goodInfo.getBuyCount(),
						"件商品"));
				tvPhone.setText(BaseApplication.getInstance().mUserInfo
						.getMobile());
				// The total is count times unit price; for example, 3 at 10 gives 30. It uses
				// integer parsing for the count and decimal parsing for the price, so a decimal
				// count fails over to showing the unit price alone.
				try {
					int count = Integer.parseInt(goodInfo.getBuyCount());
					BigDecimal price = new BigDecimal(goodInfo.getPrice());
					tvTotalPrice.setText(getString(R.string.money_common_2,
							price.multiply(BigDecimal.valueOf(count)).toPlainString()));
				} catch (Exception e) {
					tvTotalPrice.setText(getString(R.string.money_common_2,
							goodInfo.getPrice()));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy_now:
			if (goodInfo != null) {
				doBuyNow(goodInfo.getId());
			}
			break;
		}
	}

	private void doBuyNow(String productId) {
		HttpUtil.freeBuyNowProduct(productId, new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// Failed responses show nothing here; the dialog appears only on success.
				if (isSuccess) {
					showFlowDialog(msg);
				}
			}
		});
	}

	private void showFlowDialog(String msg) {
		final NormalDialog dialog = new NormalDialog(mActivity);
		// The dialog has a single button, which only closes it, and it uses a bounce-in and
		// slide-out animation.
		dialog.content(msg)
				.btnNum(1).btnText("继续逛逛").showAnim(new BounceTopEnter())
				.dismissAnim(new SlideBottomExit())
				.show();
		dialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
			}
		});

	}
}
