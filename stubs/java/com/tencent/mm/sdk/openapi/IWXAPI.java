// Stand-in for the WeChat Pay SDK (a billing service, not served): only the members this app calls.
// No payment is made: the answer is always "unpaid" (the user cancelled), unless a test sets another.
// As with WeChat, the answer comes back by starting the app's <package>.wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class IWXAPI {

	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static int answer = BaseResp.ErrCode.ERR_USER_CANCEL;

	private final Context context;

	IWXAPI(Context context) {
		this.context = context;
	}

	/** For tests only: the errCode every later pay request answers with. */
	public static void setAnswerForTest(int errCode) {
		answer = errCode;
	}

	/**
	 * Always true, with no check; the WeChat SDK's registerApp can return false.
	 */
	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendReq(PayReq req) {
		if (req == null || req.prepayId == null || req.prepayId.length() == 0) {
			return false;
		}
		Intent intent = new Intent();
		intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.putExtra(EXTRA_ERR_CODE, answer);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		// A plain BaseResp with errStr left null; the WeChat SDK answers a payment with a PayResp.
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
		handler.onResp(resp);
		return true;
	}
}
