/*
 * A timer task that holds the upload it watches. When it runs, it calls cancel(true) on that
 * upload, then passes a null result to the upload's listener, if one is set.
 */
package com.letv.errlog.upload;

import java.util.TimerTask;

/** Fires when the log upload took too long: cancels it and reports the timeout (null task). */
final class UploadTimeoutTask extends TimerTask {
	final ErrorLogUploadTask task;

	UploadTimeoutTask(ErrorLogUploadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.cancel(true);
		if (task.listener != null) {
			task.listener.onResult(null, "upload timeout");
		}
	}
}
