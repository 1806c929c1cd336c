/*
 * Shows an order summary received through the intent and lets the user pick a delivery address, a
 * payment mode and an optional points deduction. It then submits the order and starts payment.
 * initDatas fills the views from a ConfirmGoodsInfo and the cart id string. The address row opens
 * the address list in chooser mode, and onActivityResult stores the picked address back into that
 * same object. The points switch changes only the shown total and the isinteral flag sent on
 * submit. After submit, payment is handed to the base class, and onResume reads a shared payResult
 * value to switch the status view.
 */
package com.selnotec.activity.fragment.shopcar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.OrderProductAdapter;
import com.selnotec.activity.adapter.PayModeAdapter;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.BasePayFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.AddressGoodsInfo;
import com.selnotec.bean.ConfirmGoodsInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import org.json.JSONObject;

import java.math.BigDecimal;

public class OrderConfirmFragment extends BasePayFragment {

	private RelativeLayout chooseAddress;
	private TextView tvConsignee, tvPhone, tvAddress, tvCarriage, tvTotalPrice, tvTotalCount, tvIntegral, tvPayTime;
	private ListView goodsList, lvPayMode;
	private Button btnConfirm;
	private Switch tbCoupon, tbIntegral;

	private ConfirmGoodsInfo confirmInfo;
	private PayModeAdapter payAdapter;

	/**
	 * Taken from the EXTRA_VALUE extra. If it is null, pressing confirm reports an invalid order
	 * and closes the screen.
	 */
	private String cartIds;
	/**
	 * Sent as isinteral: "1" when the points deduction is on and accepted, "0" otherwise.
	 */
	private String typeIntegral = "0";

	@Override
	public int getContentViewLayoutID() {
		return R.layout.fragment_order_identify;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft(mActivity.getResources().getString(R.string.identify_order));

		goodsList = (ListView) findViewById(R.id.lv_order_identify_list);
		chooseAddress = (RelativeLayout) findViewById(R.id.rl_order_identiry_address, true);
		tvConsignee = (TextView) findViewById(R.id.tv_order_identify_name);
		tvPhone = (TextView) findViewById(R.id.tv_order_identify_phone);
		tvAddress = (TextView) findViewById(R.id.tv_order_identify_address);
		tvCarriage = (TextView) findViewById(R.id.tv_order_identify_post);
		tvTotalPrice = (TextView) findViewById(R.id.tv_order_identify_price_calc);
		tvTotalCount = (TextView) findViewById(R.id.tv_order_identify_count_calc);
		tvIntegral = (TextView) findViewById(R.id.tv_order_identify_score_spec);
		tvPayTime = (TextView) findViewById(R.id.tv_order_identify_tips);
		lvPayMode = (ListView) findViewById(R.id.lv_pay_mode);
		btnConfirm = (Button) findViewById(R.id.tv_order_identify_ensure, true);
		tbCoupon = (Switch) findViewById(R.id.toggleButton1);
		tbIntegral = (Switch) findViewById(R.id.toggleButton2);
	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		tbIntegral.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					typeIntegral = "1";
					// The total minus the deduction is computed with BigDecimal, starting from the
					// amount string parsed as a double. For example, amount "100.50" with
					// deduction 20 gives 80.50. A negative result rejects the deduction, resets
					// the flag to "0" and leaves the displayed total as it was. confirmInfo must
					// already be loaded.
					double v = Double.parseDouble(confirmInfo.getAmount());
					BigDecimal price = BigDecimal.valueOf(v).subtract(BigDecimal.valueOf(confirmInfo.getDeduction()));
					if (price.signum() < 0) {
						showToast("积分抵扣失败");
						typeIntegral = "0";
					} else {
						tvTotalPrice.setText(mContext.getString(R.string.money_common_2, price.toPlainString()));
					}
				} else {
					typeIntegral = "0";
					// Switching off restores the amount string exactly as received.
					tvTotalPrice.setText(mContext.getString(R.string.money_common_2, confirmInfo.getAmount()));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == chooseAddress) {
			// Opens the address list with EXTRA_VALUE false so it acts as a chooser.
			// onActivityResult reacts to any OK result, without checking request code 2.
			startActivityForResult(AgentActivity.intentForFragment(mActivity, 290).putExtra("com.qianseit.westore.EXTRA_VALUE", false), 2);
		} else if (v == btnConfirm) {
			// A missing cart id ends the screen. Otherwise the pay mode is checked before the
			// address, so when both are missing only the pay mode message appears.
			if (cartIds != null) {
				if (payAdapter.getPayType() == null) {
					showToast("请选择支付方式");
				} else if (confirmInfo.getAddressInfo() == null) {
					showToast("请选择收货地址");
				} else {
					doConfirm();
				}
			} else {
				showToast("无效订单");
				mActivity.finish();
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		mActivity.setTheme(android.R.style.Theme_Black_NoTitleBar);
		setCheckNetwork(false);
		// Both extras are read unconditionally. When confirmInfo is null, the views keep their
		// layout defaults and payAdapter stays unset.
		confirmInfo = (ConfirmGoodsInfo) mActivity.getIntent().getSerializableExtra("com.qianseit.westore.EXTRA_DATA");
		cartIds = mActivity.getIntent().getStringExtra("com.qianseit.westore.EXTRA_VALUE");
		if (confirmInfo != null) {
			OrderProductAdapter adapter = new OrderProductAdapter(getActivity(), confirmInfo.getProductListInfos());
			goodsList.setAdapter(adapter);

			AddressGoodsInfo addressInfo = confirmInfo.getAddressInfo();
			if (addressInfo != null) {
				tvConsignee.setText(addressInfo.getConsignee());
				tvPhone.setText(addressInfo.getPhone());
				// Area and detail address are joined with no separator.
				tvAddress.setText(Run.isEmpty(addressInfo.getAreaname(), "") + Run.isEmpty(addressInfo.getAddress(), ""));
			}
			tvCarriage.setText(confirmInfo.getCarriage());
			tvTotalPrice.setText(mContext.getString(R.string.money_common_2, confirmInfo.getAmount()));
			tvTotalCount.setText("共" + confirmInfo.getNumber() + "件商品");
			tvPayTime.setText("请在" + confirmInfo.getLastpaytime() + "之前完成该支付");
			tvIntegral.setText(confirmInfo.getIntegral());
			// The pay mode list comes from the order data, and the selected mode is read back from
			// this adapter when confirming.
			payAdapter = new PayModeAdapter(mContext, confirmInfo.getPayModeListInfos());
			lvPayMode.setAdapter(payAdapter);
		}

		// highlight the payment deadline in red
		String text = tvPayTime.getText().toString().trim();
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// The span runs from just after 在 up to 之, colouring only the deadline. If confirmInfo was
		// null the text is empty, both indexOf calls return -1, and no span is set.
		if (text.indexOf("之") > text.indexOf("在")) {
			style.setSpan(new ForegroundColorSpan(Color.RED), text.indexOf("在") + 1, text.indexOf("之"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		tvPayTime.setText(style);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The chosen address comes back under the "address" key and replaces the one held in
			// confirmInfo, so doConfirm sends its id as receiverid.
			AddressGoodsInfo info = (AddressGoodsInfo) data.getSerializableExtra("address");
			tvConsignee.setText(info.getConsignee());
			tvPhone.setText(info.getPhone());
			tvAddress.setText(info.getAreaname() + info.getAddress());
			confirmInfo.setAddressInfo(info);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// payResult is read from the application object on every resume. 0 shows the success
		// state, -1 or -2 the failure state, and any other value leaves the current view
		// unchanged.
		if (BaseApplication.getInstance().payResult == 0) {
			resetPaymentStatusView(293, getString(R.string.confirm_order_pay_success));
		} else if (BaseApplication.getInstance().payResult == -1 || BaseApplication.getInstance().payResult == -2) {
			resetPaymentStatusView(292, getString(R.string.confirm_order_pay_failed));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void doConfirm() {
		ProgressDialog.openDialog(mActivity);
		RequestParams params = new RequestParams();
		// couponid is always sent empty. isinteral carries the points switch state, and paymodeid
		// the adapter's selected mode.
		params.addQueryStringParameter("cartids", cartIds);
		params.addQueryStringParameter("receiverid", confirmInfo.getAddressInfo().getId());
		params.addQueryStringParameter("couponid", "");
		params.addQueryStringParameter("isinteral", typeIntegral);
		params.addQueryStringParameter("paymodeid", payAdapter.getPayType());
		HttpUtil.confirmOrder(params, new JsonCallBack(true) {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				try {
					// A "404" status in the reply body is checked before the success flag. It
					// toasts a failure and closes the screen whatever isSuccess says.
					if (TextUtils.equals("404", resultObject.optString("status"))) {
						showToast("提交失败");
						mActivity.finish();
					} else if (isSuccess) {
						// The button is disabled before payment starts, so this screen cannot
						// submit the same order a second time.
						btnConfirm.setEnabled(false);
						JSONObject object = resultObject.getJSONObject("result");
						// The pending message stays until onResume finds a payResult of 0, -1 or
						// -2.
						resetPaymentStatusView(291, "支付结果确认中...");
						if (TextUtils.equals("1", payAdapter.getPayType())) { //微信支付
							wx_pay(object);
						} else if (TextUtils.equals("2", payAdapter.getPayType())) { //支付宝支付
							// For pay type "2", only the sign string from the result object is
							// passed on. The WeChat branch receives the whole object.
							String sign = object.getString("sign");
							aliPay(sign);
						} else {
							// Any other pay type is shown as a failed payment without calling
							// either payment method.
							resetPaymentStatusView(292, getString(R.string.confirm_order_pay_failed));
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
