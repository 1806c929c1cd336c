// Stand-in for the WeChat Pay SDK (a billing service, not served): only the members this app calls.
package com.tencent.mm.sdk.modelpay;

/** The signed pay request the server prepared. */
public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
