/*
 * Starts WeChat Pay from the server's order fields and Alipay from its signed order string, and
 * maps Alipay's status to a message.
 */
package com.selnotec.util;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ydh6.sports.R;

import org.json.JSONObject;

import java.util.Map;

/**
 * Hands a server-signed order to WeChat Pay or Alipay. The WeChat answer comes back through
 * wxapi.WXPayEntryActivity (BaseApplication.payResult); the Alipay answer through the listener.
 */
public class PayUtil {

	public interface OnPayResultListener {
		void onResult(String msg);
	}

	/** The app id of the last WeChat order, for the result activity. */
	public static String wxAppId;

	public static void wx_pay(JSONObject result, Activity activity) {
		PayReq req = new PayReq();
		// optString gives an empty string for a missing key, so an incomplete reply still sends a
		// request, with blank fields.
		req.appId = result.optString("appid");
		req.partnerId = result.optString("partnerid");
		req.prepayId = result.optString("prepayid");
		req.packageValue = result.optString("package");
		req.nonceStr = result.optString("noncestr");
		req.timeStamp = result.optString("timestamp");
		req.sign = result.optString("sign");
		// Saved statically so WXPayEntryActivity can create its API object with the same app id.
		wxAppId = req.appId;
		IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
		api.registerApp(req.appId);
		api.sendReq(req);
	}

	/** Runs the Alipay task off the main thread; the listener is called on that thread. */
	public static void aliPay(final Activity activity, final String sign, final OnPayResultListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// payV2 blocks until the user finishes in Alipay, which is why it runs on this
				// thread.
				Map<String, String> result = new PayTask(activity).payV2(sign, true);
				String status = result.get("resultStatus");
				String msg;
				// 9000 gives the success string and 8000 the pending text. Anything else,
				// including a missing status, gives the failure string; TextUtils.equals tolerates
				// null.
				if (TextUtils.equals("9000", status)) {
					msg = activity.getString(R.string.confirm_order_pay_success);
				} else if (TextUtils.equals("8000", status)) {
					msg = "支付结果确认中...";
				} else {
					msg = activity.getString(R.string.confirm_order_pay_failed);
				}
				// Called on the worker thread, so a listener that touches views must post to the
				// main thread.
				if (listener != null) {
					listener.onResult(msg);
				}
			}
		}).start();
	}
}
