/*
 * Filters publish result codes before they reach a PublishListener, and owns the automatic retry
 * timer. When retry is disabled, every code is forwarded, and the internal retryable code 10000000
 * becomes a plain 102. When retry is enabled, code 10000000 schedules a RetryTask. Other codes are
 * withheld or merged into a single failure while retrying. RetryTask reads and clears the timer,
 * count and flags held here.
 */
package com.letv.media;

import android.content.Context;

import com.letv.statistics.CameraErrorReporter;
import com.letv.recorder.callback.PublishListener;
import com.letv.recorder.util.LeLog;

import java.util.Timer;

/**
 * RetryPublisher
 * 
 * 
 *         重试机制类：网络状态 +播放RTMP是否能连接上。
 */
public final class RetryPublisher {
	private boolean retryEnabled = false;
	/**
	 * Delay before the first retry check; later checks follow every 1000 ms.
	 */
	private long retryDelay = 1000;// 1秒执行一次
	int retryCount = 0;
	boolean retrying = false;
	boolean stopRequested = false;
	PublishListener listener;
	Timer retryTimer;
	RetryTask retryTask;
	Context context;
	MediaPublisher publisher;

	public RetryPublisher() {
		retryCount = 0;
		retrying = false;
		stopRequested = false;
		if (listener == null) {
			// The default listener is used until setPublishListener replaces it.
			listener = new DefaultPublishListener(this);
		}
	}

	public void attach(Context context, MediaPublisher publisher) {
		this.context = context;
		this.publisher = publisher;
	}

	public void setPublishListener(PublishListener listener) {
		this.listener = listener;
	}

	public void dispatchEvent(int recorderResultCode, String message, Object... args) {
		if (!retryEnabled) {
			// 10000000 comes from handleError after a first frame was sent; without retry it is
			// treated as an ordinary 102 failure.
			if (recorderResultCode == 10000000) {
				listener.onPublish(102, message, args);
			} else {
				listener.onPublish(recorderResultCode, message, args);
			}
			return;
		}
		switch (recorderResultCode) {
		case 100:
			break;
		case 102:
			CameraErrorReporter.onPushFailed();
			break;
		case 110:
			// Stop complete: this lets a waiting RetryTask restart. While retrying, the event is
			// swallowed instead of forwarded.
			stopRequested = true;
			if (!retrying) {
				listener.onPublish(recorderResultCode, message, args);
				return;
			}
			LeLog.w("MediaPublisherRecorder", "等待重试中,收到的上次推流结束的事件:RECORDER_PUSH_STOP_SUCCESS");
			return;
			// 开启重试定时器
		case 10000000:
			// 清空当前已存在的定时器
			if (retryTimer != null || retryTask != null) {
				retryTask.cancel();
				retryTimer.cancel(); // 关闭定时器
			}
			retryTimer = new Timer();
			LeLog.d("重试定时器开启");
			retryTask = new RetryTask(this, message, args);
			retryTimer.schedule(retryTask, retryDelay, 1000L);
			retrying = true;
			stopRequested = false;
			return;
		default:
			// While retrying, other codes are withheld from the listener.
			if (!retrying) {
				listener.onPublish(recorderResultCode, message, args);
			}
			return;
		}
		// Codes 100 and 102 during a retry collapse into one "retry failed" 102, and the retry
		// state ends.
		if (retrying) {
			listener.onPublish(102, "重试推流失败，无法连接RTMP服务器", args);
		} else {
			listener.onPublish(recorderResultCode, message, args);
		}
		retrying = false;
	}

	public void onEnterBackground() {
		// Acts only while a retry is scheduled.
		if (retryTimer != null && retryTask != null) {
			listener.onPublish(102, "重试过程中进入后台");
			LeLog.d("MediaPublisherRecorder", "进入后台,停止计时器。后台恢复后重新推流不做处理");
			retryTask.cancel();
			retryTimer.cancel();
			retryTask = null;
			retryTimer = null;
		}
	}

	public void cancelRetry() {

		if (retryTimer != null && retryTask != null) {
			LeLog.d("在重试过程中,用户点击了停止按钮");
			retryTask.cancel();
			retryTimer.cancel();
			retryTask = null;
			retryTimer = null;
		}
	}
}
