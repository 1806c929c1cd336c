/*
 * Adapts an ActivityCallback result onto a LetvRecorderCallback. Errors pass straight through. A
 * successful RecorderInfo is stored on the publisher and registered with LiveActivityManager, then
 * reported as success only when it is non-null and the activity is available.
 */
package com.letv.recorder.controller;

import com.letv.recorder.bean.RecorderInfo;
import com.letv.recorder.callback.LetvRecorderCallback;
import com.letv.recorder.request.ActivityCallback;
import com.letv.sdk.request.live.LiveActivityManager;

final class PublishCallback implements ActivityCallback {
	final LetvRecorderCallback callback;
	final LetvPublisher publisher;

	PublishCallback(LetvPublisher publisher, LetvRecorderCallback callback) {
		this.publisher = publisher;
		this.callback = callback;
	}

	@Override
	public final void onError(int errCode, String errMessage) {
		callback.onFailed(errCode, errMessage);
	}

	@Override
	public final void onSuccess(RecorderInfo data) {
		publisher.recorderInfo = data;
		// Registration comes before the availability check, so a null result is still handed to
		// LiveActivityManager.
		LiveActivityManager.getInstance().setRecorderInfo(publisher.recorderInfo, publisher);

		// A null RecorderInfo and an unavailable activity both end in failure code -2, so
		// livesInfos is only read from a non-null RecorderInfo.
		if ((publisher.recorderInfo == null)
				|| (!LiveActivityManager.getInstance().isActivityAvailable())) {
			callback.onFailed(-2, "当前活动不可用");
		} else {
			callback.onSucess(publisher.recorderInfo.livesInfos);
		}
		
	}
}
