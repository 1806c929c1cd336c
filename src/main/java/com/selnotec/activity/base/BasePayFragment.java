/*
 * Starts a payment with whichever service the server's signed order is for, and shows the outcome
 * as a full-size colored message. Alipay's result arrives as a message, which is matched against
 * the success and failure strings to pick the status. WeChat's result arrives elsewhere, so this
 * class only marks the payment as started.
 */
package com.selnotec.activity.base;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotec.util.PayUtil;
import com.ydh6.sports.R;

import org.json.JSONObject;

/**
 * Base of the screens that pay: hands the server's signed order to WeChat Pay or Alipay and shows
 * the payment status (291 pending, 292 failed, 293 paid) in the layout's R.id.show_view.
 */
public abstract class BasePayFragment extends ActionBarFragment {

	public static final int PAY_PENDING = 291;
	public static final int PAY_FAILED = 292;
	public static final int PAY_SUCCESS = 293;

	/**
	 * The last status shown by resetPaymentStatusView; zero until one is shown.
	 */
	public int payStatus;

	public void wx_pay(JSONObject result) {
		// The answer comes back in BaseApplication.payResult (wxapi.WXPayEntryActivity), read on resume.
		BaseApplication.getInstance().payResult = 1;
		PayUtil.wx_pay(result, mActivity);
	}

	public void aliPay(String sign) {
		PayUtil.aliPay(mActivity, sign, new PayUtil.OnPayResultListener() {
			@Override
			public void onResult(final String msg) {
				// Moved to the UI thread because the result builds and adds a view.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Matched by exact text, so any message other than the two known strings
						// is shown as pending.
						if (TextUtils.equals(msg, mActivity.getString(R.string.confirm_order_pay_success))) {
							resetPaymentStatusView(PAY_SUCCESS, msg);
						} else if (TextUtils.equals(msg, mActivity.getString(R.string.confirm_order_pay_failed))) {
							resetPaymentStatusView(PAY_FAILED, msg);
						} else {
							resetPaymentStatusView(PAY_PENDING, msg);
						}
					}
				});
			}
		});
	}

	public void resetPaymentStatusView(int status, String text) {
		payStatus = status;
		TextView view = new TextView(mActivity);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.WHITE);
		// Red for failed, green for paid, grey for pending or any other value.
		view.setTextColor(status == PAY_FAILED ? Color.RED : status == PAY_SUCCESS ? Color.rgb(0, 150, 0) : Color.GRAY);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addShowView(view);
	}
}
