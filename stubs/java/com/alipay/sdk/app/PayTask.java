// Stand-in for the Alipay SDK (a billing service, not served): only the members this app calls.
// No payment is made: the answer is always "unpaid" (6001, the user cancelled), unless a test sets another.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static String answer = "6001";

	/**
	 * The activity is ignored here, whereas the Alipay SDK uses it to open its payment screen or
	 * page.
	 */
	public PayTask(Activity activity) {
	}

	/** For tests only: the resultStatus every later payment answers with. */
	public static void setAnswerForTest(String resultStatus) {
		answer = resultStatus;
	}

	/** Blocking call, made off the main thread; keys resultStatus, memo, result. */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> map = new HashMap<String, String>();
		String status = orderInfo == null || orderInfo.length() == 0 ? "4000" : answer;
		map.put("resultStatus", status);
		map.put("memo", "9000".equals(status) ? "" : "6001".equals(status) ? "用户取消" : "支付未完成");
		map.put("result", "9000".equals(status) ? orderInfo : "");
		return map;
	}
}
