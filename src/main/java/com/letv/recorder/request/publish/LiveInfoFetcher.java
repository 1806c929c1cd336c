/*
 * Drives a two-step fetch: start launches a token request, and its callback, on success, launches
 * the activity-info request, whose result reaches the ActivityCallback. The credentials and
 * listener are kept as fields so the callbacks can rebuild requests on retry. cancel stops
 * whichever request is currently held.
 */
package com.letv.recorder.request.publish;

import com.b.a.a.upload.ResultListener;
import com.letv.recorder.request.ActivityCallback;
import com.letv.recorder.request.ActivityInfoRequest;
import com.letv.recorder.request.TokenRequest;
import com.letv.recorder.util.LeLog;

public final class LiveInfoFetcher {
	/**
	 * One shared instance serves the first token request and every retry.
	 */
	ResultListener tokenCallback = new TokenCallback(this);	
	ActivityInfoRequest infoTask;
	TokenRequest tokenTask;
	
	ActivityCallback listener;
	String userId;
	String secret;
	String activityId;
	
	public LiveInfoFetcher() {
		
	}
	
	public final void cancel() {
		if (tokenTask != null) {
			tokenTask.cancel(true);
			tokenTask = null;
		}
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
	}
	
	public final void start(String userId, String secret, String activityId, final ActivityCallback listener) {
		this.userId = userId;
		this.secret = secret;
		this.activityId = activityId;
		this.listener = listener;
		tokenTask = new TokenRequest(userId, secret, activityId);
		tokenTask.setMode(0);
		LeLog.timer = System.currentTimeMillis();
		tokenTask.setListener(tokenCallback);
		tokenTask.execute();
	}
}
