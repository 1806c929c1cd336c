/*
 * Receives WeChat Pay's result and stores its error code for the app to read.
 */
package com.ydh6.sports.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.selnotec.activity.base.BaseApplication;
import com.selnotec.util.PayUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** WeChat Pay hands its answer here: it goes to BaseApplication.payResult (0 paid, -1 error, -2 cancelled). */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the app id saved by PayUtil.wx_pay; finishing at once means this activity never
		// shows anything.
		WXAPIFactory.createWXAPI(this, PayUtil.wxAppId).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		BaseApplication.getInstance().payResult = resp.errCode;
	}
}
