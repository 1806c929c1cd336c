// Stand-in for the WeChat Pay SDK (a billing service, not served): only the members this app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/**
	 * appId is ignored here; the WeChat SDK's API keeps it.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI(context);
	}
}
