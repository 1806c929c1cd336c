/*
 * Handles the token reply. On 200 it starts the activity-info request with the token, on a 400
 * marked for retry it issues a new token request, and otherwise it reports the error to the
 * owner's listener.
 */
package com.letv.recorder.request.publish;

import com.b.a.a.upload.BaseUploadTask;
import com.b.a.a.upload.ResultListener;
import com.letv.recorder.request.ActivityInfoRequest;
import com.letv.recorder.request.ResponseResult;
import com.letv.recorder.request.TokenRequest;
import com.letv.recorder.util.LeLog;

import java.net.HttpURLConnection;

final class TokenCallback implements ResultListener {
	final LiveInfoFetcher owner;
	
	TokenCallback(LiveInfoFetcher owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onResult(BaseUploadTask task, Object result) {
		if (result == null) {
			LeLog.e("获取TOKEN失败,无返回值", null);
			owner.listener.onError(-1, "获取TOKEN失败,无返回值");
		} else {
			ResponseResult r = (ResponseResult) result;
			switch (r.getCode()) {
			case HttpURLConnection.HTTP_OK:
				LeLog.d("请求Token成功,耗时:"
						+ (System.currentTimeMillis() - LeLog.timer));
				
				// The task is stored on the owner so that cancel can reach it; the token is the
				// String that TokenRequest set as data on success.
				owner.infoTask = new ActivityInfoRequest(owner.activityId, (String) r
						.getData());
				owner.infoTask.setMode(0);
				LeLog.timer = System.currentTimeMillis();
				owner.infoTask.setListener(new InfoCallback(owner, owner.listener));
				owner.infoTask.execute();

				break;
			case HttpURLConnection.HTTP_BAD_REQUEST:
				// TokenRequest has already reset ClockTicker by now, so the new request's
				// timestamp uses the server time. The new task replaces owner.tokenTask and starts
				// with a retry count of 0.
				if (r.isRetried()) {
					owner.tokenTask = new TokenRequest(owner.userId, owner.secret, owner.activityId);
					owner.tokenTask.setMode(0);
					LeLog.timer = System.currentTimeMillis();
					owner.tokenTask.setListener(owner.tokenCallback);
					owner.tokenTask.execute();
				} else {
					LeLog.e("获取TOKEN失败,返回400", null);
					owner.listener.onError( r.getCode(), r.getMessage());	
				}
				break;
			default:
				LeLog.e("获取TOKEN失败,其他错误,错误码:" + r.getCode() + ";错误原因:" + r.getMessage(), null);
				owner.listener.onError( r.getCode(), r.getMessage());
				break;
			}

		}

	}

}
