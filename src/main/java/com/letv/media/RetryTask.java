/*
 * Performs one tick of the retry timer. For up to five ticks it restarts the publisher once the
 * network is available, the previous stop has completed, and a publisher is attached; then it
 * stops its own timer. After that it gives up, reports 102 with the original message, and clears
 * the retry state.
 */
package com.letv.media;

import com.letv.recorder.util.LeLog;
import com.letv.recorder.util.NetworkUtils;

import java.util.TimerTask;

final class RetryTask extends TimerTask {

	final RetryPublisher retryPublisher;
	private String message;
	private Object[] args;

	public RetryTask(RetryPublisher retryPublisher, String message, Object... args) {
		this.retryPublisher = retryPublisher;
		this.message = message;
		this.args = args;
	}

	public void run() {
		// 检查网络状态是否开启,检查是否停止
		if (this.retryPublisher.retryCount < 5) {
			this.retryPublisher.retryCount++;
			if (NetworkUtils.isNetAvailable(this.retryPublisher.context) && this.retryPublisher.stopRequested
					&& this.retryPublisher.publisher != null) {
				this.retryPublisher.stopRequested = false;
				LeLog.w("MediaPublisherRecorder", "收到网络建立的消息,上次的推流成功结束了。开始重试推流");
				this.retryPublisher.publisher.restartPublish();
				// Cancelling from inside the task stops further ticks, and the null references
				// tell cancelRetry and onEnterBackground that no retry is active.
				this.retryPublisher.retryTask.cancel();
				this.retryPublisher.retryTimer.cancel();
				this.retryPublisher.retryTask = null;
				this.retryPublisher.retryTimer = null;
			} else {
				LeLog.w("MediaPublisherRecorder", "等待1秒后:再次检查网络,检查是否收到停止条件?" + this.retryPublisher.retryCount);
			}
		} else {
			this.retryPublisher.retryCount = 0;
			LeLog.w("MediaPublisherRecorder", "十秒重试已经结束了,停止定时器");
			// 修改状态
			this.retryPublisher.retrying = false;
			this.retryPublisher.listener
					.onPublish(102, message, args);
			this.retryPublisher.retryTask.cancel();
			this.retryPublisher.retryTimer.cancel();
			this.retryPublisher.retryTask = null;
			this.retryPublisher.retryTimer = null;
		}
	}
}
