// Stand-in for the WeChat Pay SDK (a billing service, not served): only the members this app calls.
package com.tencent.mm.sdk.modelbase;

/** The answer WeChat hands back to the app's result activity. */
public class BaseResp {

	/**
	 * Only three codes here; the WeChat SDK defines more, such as ERR_SENT_FAILED.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String errStr;
}
