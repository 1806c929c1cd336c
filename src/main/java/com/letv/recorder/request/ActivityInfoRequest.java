/*
 * Requests activity details with an activity id and token, and turns the HTTP reply into a
 * ResponseResult. buildUri and buildParams describe the HTTPS request. parseResult reads the
 * status through getStatusCode. A 200 body becomes a RecorderInfo with one LivesInfo per entry of
 * the lives array, while 400 and 500 bodies supply only their errMsg text.
 */
package com.letv.recorder.request;

import android.net.Uri;
import android.text.TextUtils;

import com.b.a.a.upload.BaseUploadTask;
import com.letv.recorder.bean.LivesInfo;
import com.letv.recorder.bean.RecorderInfo;
import com.letv.recorder.util.LeLog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityInfoRequest extends BaseUploadTask {
	private String activityId;
	private String token;

	public ActivityInfoRequest(String activityId, String token) {
		this.activityId = activityId;
		this.token = token;
	}

	/**
	 * Returns null when the body is null or empty, so callers must check for null before reading
	 * the code. Otherwise the code mirrors getStatusCode, and a status other than 200, 400 or 500
	 * yields only the generic network-error message.
	 */
	@Override
	public final Object parseResult(Object s) {
		LeLog.d("获取Activity请求地址:" + this.getResponse());
		ResponseResult result = null;

		if ((s != null) && !TextUtils.isEmpty(s.toString())) {
			result = new ResponseResult();
			result.setCode(this.getStatusCode());

			switch (this.getStatusCode()) {
			case HttpURLConnection.HTTP_OK:
				try {
					// Because the 200 case falls through, the setMessage below replaces any
					// message set here. A well-formed success ends with errMsg, or an empty string
					// when it is absent. A malformed body fails to parse again and ends with the
					// 400/500 parse-error text.
					result.setData(parseActivityInfo(s.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
					LeLog.e("请求活动信息JSON解析错误", e);
					result.setMessage("请求活动信息JSON解析错误");
				}
				// 继续向下执行, 同样读取 errMsg
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
			case HttpURLConnection.HTTP_BAD_REQUEST:
				try {
					JSONObject json = new JSONObject(s.toString());
					result.setMessage(json.optString("errMsg"));
				} catch (JSONException e) {
					e.printStackTrace();
					LeLog.e("请求活动信息请求400或500后JSON解析错误", e);
					result.setMessage("请求活动信息请求400或500后JSON解析错误");
				}
				break;
			default:
				result.setMessage("其他网络异常");
				break;
			}

		}

		return result;
	}

	/**
	 * The optInt defaults of -1 let callers tell a missing needRecord or activityState apart from
	 * a real zero, while missing times become 0. A missing lives array skips the loop, leaving
	 * livesInfos as RecorderInfo created it.
	 */
	private static RecorderInfo parseActivityInfo(String json)
			throws JSONException {
		RecorderInfo info = new RecorderInfo();
		JSONObject jobj = new JSONObject(json);
		info.activityId = jobj.optString("activityId");
		info.liveNum = jobj.optString("liveNum");
		info.activityName = jobj.optString("activityName");
		info.playerPageUrl = jobj.optString("playerPageUrl");
		info.description = jobj.optString("description");
		info.coverImgUrl = jobj.optString("coverImgUrl");
		info.startTime = jobj.optLong("startTime", 0);
		info.endTime = jobj.optLong("endTime", 0);
		info.needRecord = jobj.optInt("needRecord", -1);
		info.activityState = jobj.optInt("activityState", -1);
		JSONArray alives = jobj.optJSONArray("lives");
		for (int i = 0; alives != null && i < alives.length(); i++) {
			JSONObject live = alives.optJSONObject(i);
			LivesInfo ll = new LivesInfo();
			ll.machine = live.optInt("machine");
			ll.liveId = live.optString("liveId");
			ll.status = live.optInt("status");
			ll.streamId = live.optString("streamId");
			ll.pushUrl = live.optString("pushUrl");
			info.livesInfos.add(ll);
		}
		return info;
	}

	@Override
	public final Uri.Builder buildUri() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");
		builder.authority("api.live.videocloud.example");
		builder.path("/rtmp/getActivityInfoForUploadSDK");
		return builder;
	}

	@Override
	public final Map<String, String> buildParams() {
		// Token and activity id go as plain parameters, and nothing is signed here, unlike the
		// token request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("activityId", activityId);
		params.put("token", token);
		params.put("ver", "v4");
		return params;
	}

}
