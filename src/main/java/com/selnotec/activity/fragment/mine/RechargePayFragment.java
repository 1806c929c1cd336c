/*
 * Collects a recharge amount, lets the user pick a pay mode in PayDialog, then sends the amount
 * and mode to the server and passes the returned order data to wx_pay or aliPay from
 * BasePayFragment. The dialog callback first reports the chosen mode and then the string "pay".
 * That is why amount and payType are fields: onClick sets them and doRecharge reads them later.
 */
package com.selnotec.activity.fragment.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.base.BasePayFragment;
import com.selnotec.activity.dialog.PayDialog;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.listener.ICallbackResult;
import com.ydh6.sports.R;

import org.json.JSONObject;

/**
 * 余额充值: the amount, then the pay mode in PayDialog, then dorecharge and the pay SDK, like
 * TelChargePayFragment.
 */
public class RechargePayFragment extends BasePayFragment {
	private EditText etAmount;
	private Button btnSubmit;
	private PayDialog payDialog;
	/**
	 * Set by the dialog callback from any result other than "pay". The value "0" selects wx_pay in
	 * doRecharge and "1" selects aliPay.
	 */
	private String payType;
	private String amount;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_recharge_pay;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft(getString(R.string.pay));
		etAmount = (EditText) findViewById(R.id.et_amount);
		btnSubmit = (Button) findViewById(R.id.btn_submit, true);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSubmit) {
			// The text is trimmed, so input made only of spaces counts as empty and shows the
			// toast instead of opening the dialog.
			amount = etAmount.getText().toString().trim();
			if (TextUtils.isEmpty(amount)) {
				showToast("请输入充值金额");
			} else {
				payDialog = new PayDialog(mActivity, amount);
				payDialog.setOnCallBackResult(new ICallbackResult() {
					@Override
					public void OnBackResult(Object result) {
						// "pay" confirms and starts the request. Every other result is stored as
						// the mode, so the last mode picked before confirming is the one sent.
						if (TextUtils.equals("pay", result.toString())) {
							payDialog.dismiss();
							doRecharge();
						} else {
							payType = result.toString();
						}
					}
				});
				payDialog.show();
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Sends amount and paytype as query parameters while a progress dialog is open. On failure the
	 * server message is toasted; on success the "result" object goes to the pay routine.
	 */
	private void doRecharge() {
		ProgressDialog.openDialog(mActivity);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("amount", amount);
		params.addQueryStringParameter("paytype", payType);
		HttpUtil.doRecharge(params, new JsonCallBack(mActivity) {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if (!isSuccess) {
					showToast(msg);
					return;
				}
				try {
					JSONObject object = resultObject.getJSONObject("result");
					// The status view switches to the pending message before any SDK call. It
					// switches again to 292 when payType matches neither "0" nor "1".
					resetPaymentStatusView(291, "充值结果确认中...");
					if (TextUtils.equals("0", payType)) {
						wx_pay(object);
					} else if (TextUtils.equals("1", payType)) {
						aliPay(object.getString("sign"));
					} else {
						resetPaymentStatusView(292, "充值失败了");
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
