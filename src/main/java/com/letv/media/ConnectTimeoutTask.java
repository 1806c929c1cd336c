/*
 * Runs on the timer's thread when no first video frame was confirmed within the timeout, raising
 * error -100000 through the state handler.
 */
package com.letv.media;

import com.letv.recorder.util.LeLog;

import java.util.TimerTask;

final class ConnectTimeoutTask extends TimerTask {
	final RtmpStateHandler stateHandler;

	ConnectTimeoutTask(RtmpStateHandler stateHandler) {
		this.stateHandler = stateHandler;
	}

	public final void run() {
		LeLog.e(
				"连接建立了，但是数据超时未发送成功",
				null);

		this.stateHandler
				.handleError(-100000);
		// Clearing both references tells the handler that no timeout is pending any more.
		this.stateHandler.timeoutTask = null;
		this.stateHandler.timeoutTimer = null;
	}
}
