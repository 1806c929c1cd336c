/*
 * Receives the outcome of the activity-info request and reports it to the ActivityCallback: a
 * RecorderInfo on HTTP 200, otherwise an error code and message.
 */
package com.letv.recorder.request.publish;

import com.b.a.a.upload.BaseUploadTask;
import com.b.a.a.upload.ResultListener;
import com.letv.recorder.bean.RecorderInfo;
import com.letv.recorder.request.ActivityCallback;
import com.letv.recorder.request.ResponseResult;
import com.letv.recorder.util.LeLog;

import java.net.HttpURLConnection;

final class InfoCallback implements ResultListener {
	final LiveInfoFetcher owner;
	final ActivityCallback listener;
	
	InfoCallback(LiveInfoFetcher owner, ActivityCallback listener) {
		this.owner = owner;
		this.listener = listener;
	}
	
	@Override
	public final void onResult(BaseUploadTask task, Object result) {
		// A null result means the response body was null or empty, and it is reported as code -1.
		if (result == null) {
			LeLog.e("获取机位信息失败,无返回值", null);
			listener.onError(-1, "获取机位信息失败,无返回值");
		} else {
			ResponseResult r = (ResponseResult) result;
			switch (r.getCode()) {
			case HttpURLConnection.HTTP_OK:
				RecorderInfo info = (RecorderInfo) r.getData();
				LeLog.d("请求机位信息成功,耗时:"
						+ (System.currentTimeMillis() - LeLog.timer));
				listener.onSuccess(info);
				break;
			// Every non-200 code lands here, including -1 and the 400 and 500 replies whose
			// message came from errMsg.
			default:
				LeLog.e("获取TOKEN失败,其他错误,错误码:" + r.getCode() + ";错误原因:" + r.getMessage(), null);
				listener.onError( r.getCode(), r.getMessage());
				break;
			}

		}
		
	}

}
