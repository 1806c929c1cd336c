/*
 * A stand-by PublishListener that writes only each push event's code and message to LeLog and
 * ignores any extra arguments.
 */
package com.letv.media;

import com.letv.recorder.callback.PublishListener;
import com.letv.recorder.util.LeLog;

/** Used until the app sets its own listener: logs the events. */
final class DefaultPublishListener implements PublishListener {
	final RetryPublisher owner;

	DefaultPublishListener(RetryPublisher owner) {
		this.owner = owner;
	}

	@Override
	public void onPublish(int code, String msg, Object... args) {
		LeLog.d("推流事件:" + code + "," + msg);
	}
}
