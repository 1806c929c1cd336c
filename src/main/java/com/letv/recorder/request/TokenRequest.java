/*
 * Fetches a push token by sending a signed parameter set and parsing the reply into a
 * ResponseResult. buildParams signs with the secret and the current ClockTicker time. When the
 * server rejects that time, parseResult stores the server's timestamp in ClockTicker and marks the
 * result for retry, so a later buildParams signs with that time. retryCount lives on the instance,
 * which caps these retries at three per request object.
 */
package com.letv.recorder.request;

import android.net.Uri;
import android.text.TextUtils;

import com.b.a.a.upload.BaseUploadTask;
import com.letv.recorder.util.ClockTicker;
import com.letv.recorder.util.LeLog;
import com.letv.recorder.util.MD5Utls;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenRequest extends BaseUploadTask {
	private String secret = "";
	private String userId = "";
	private String activityId = "";
	private int	retryCount = 0;

	public TokenRequest(String userId, String secret, String activityId) {
		this.userId = userId;
		this.secret = secret;
		this.activityId = activityId;
		retryCount = 0;
	}
	
	@Override
	public final Object parseResult(Object s) {
		LeLog.d("获取TOKEN请求地址:" + this.getResponse());
		ResponseResult result = null;
		if ((s != null) && !TextUtils.isEmpty(s.toString())) {
			result = new ResponseResult();
			result.setCode(this.getStatusCode());
			try {
				switch (this.getStatusCode()) {
				case HttpURLConnection.HTTP_OK:
					String token = new JSONObject(s.toString()).optString("token");
					result.setData(token);
					break;

				case HttpURLConnection.HTTP_BAD_REQUEST:
					JSONObject json = new JSONObject(s.toString());
					String errCode = json.optString("errCode");
					String errMsg = json.optString("errMsg");
					Long rightTimestamp = json.optLong("rightTimestamp");
					
					// E01019 with a positive rightTimestamp counts as a clock mismatch. optLong
					// returns 0 when the field is absent, which fails the check. Once retryCount
					// reaches 3, the error code and message are reported instead.
					if (("E01019".equals(errCode)) && (rightTimestamp > 0) && (retryCount < 3)) {
						retryCount++;
						ClockTicker.getInstance().setTime(rightTimestamp.longValue());
						result.markRetry();
						LeLog.w("手机时间不正确,开启重试,当前重试次数:" + retryCount + ",重试时间:" + rightTimestamp);
					} else {
						result.setMessage(errCode + errMsg);
					}
					
					break;

				case HttpURLConnection.HTTP_INTERNAL_ERROR:
					result.setMessage(new JSONObject(s.toString()).optString("errMsg"));
					break;
				default:
					result.setMessage("其他网络异常");
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed body overrides the HTTP status with -1. Other throwables are
				// swallowed, leaving the result with its status code and whatever was already set.
				result.setCode(-1);
				result.setMessage("JSON解析失败");
			} catch (Throwable throwable) {
				// 忽略其余所有异常
			}
		}

		return result;
	}

	@Override
	public final Uri.Builder buildUri() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");
		builder.authority("api.open.videocloud.example");
		builder.path("/live/execute");
		return builder;
	}

	@Override
	public final Map<String, String> buildParams() {
		// TreeMap keeps the keys sorted, so the signed string is each key followed by its value in
		// ascending key order (activityId, method, timestamp, userid, ver), with the secret
		// appended, e.g. activityId42method…ver3.0 followed by the secret. sign is added after the
		// loop, so it is not part of its own input, and the secret is never sent as a parameter.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("userid", userId);
		params.put("timestamp", ClockTicker.getInstance().getTime() + "");
		params.put("activityId", activityId);
		params.put("ver", "3.0");
		params.put("method", "letv.cloudlive.activity.getPushToken");

		StringBuilder stringSig = new StringBuilder();
		for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
			stringSig.append(entry.getKey()).append(entry.getValue());
		}
		stringSig.append(secret);
		params.put("sign", MD5Utls.encodeByMD5(stringSig.toString()));
		return params;
	}
}
