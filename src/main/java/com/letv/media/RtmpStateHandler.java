/*
 * Receives the native publisher's callbacks and walks a session through connect, start streaming,
 * first frame, stop and disconnect. It reads and writes MediaPublisher's shared flags and
 * dispatches result codes to RetryPublisher. A stop recorded by stopPublish before data flowed is
 * completed on the next successful connect or start. After streaming starts, a 10 000 ms timer
 * waits for the first video frame, and ConnectTimeoutTask reports -100000 if it expires. Errors
 * are split by whether a first frame was sent: after it they go out as retryable 10000000, before
 * it as 102.
 */
package com.letv.media;

import com.le.share.streaming.rtmp.PublisherListener;
import com.le.share.streaming.rtmp.RtmpPublisher;
import com.letv.recorder.util.LeLog;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("static-access")
final class RtmpStateHandler implements PublisherListener {
	final MediaPublisher publisher;
	/**
	 * Written by callback threads and cleared by ConnectTimeoutTask on the timer's thread; null
	 * when no timeout is pending.
	 */
	volatile Timer timeoutTimer;
	volatile TimerTask timeoutTask;

	RtmpStateHandler(MediaPublisher publisher) {
		this.publisher = publisher;
	}

	@Override
	public final void onRtmpConnected(boolean success) {

		if (success) {
			synchronized (this) {
				// A stop requested before streaming began is finished here by reporting the stop
				// and disconnecting instead of starting to stream.
				if (this.publisher.stopPending) {
					this.publisher.stopPending = false;
					this.publisher.streamer
							.stopReport(this.publisher.disconnectAfterStop);
					this.publisher.rtmpPublisher.disconnect();
					return;
				}
			}
			LeLog.d("RTMP链接成功,开始推送数据");
			try {
				this.publisher.retryPublisher.dispatchEvent(
						101,
						"RMTP链接建立成功");
				this.publisher.rtmpPublisher.startStreaming();
			} catch (Exception e) {
				e.printStackTrace();
				this.publisher.firstFrameSent = false;
				this.publisher.retryPublisher
						.dispatchEvent(
								102,
								"推流失败。底层异常", 10000, e);
				LeLog.e("推送数据失败", e);
				this.publisher.streamer.reportPushState(
						RtmpPublisher.getApiVersion(),
						this.publisher.rtmpPublisher
								.getServerIpAddress(), 10000,
						e.getMessage());
				this.publisher.streamer.stopReport(false);
				this.publisher.rtmpPublisher.disconnect();
			}

		} else {
			// A failed connect resets the flags so that the next startPublish begins fresh; 10001
			// is reported before code 100 is dispatched.
			synchronized (this) {
				this.publisher.stopPending = false;
				this.publisher.publishing = false;
				this.publisher.firstFrameSent = false;
			}
			this.publisher.streamer.reportPushState(
					RtmpPublisher.getApiVersion(),
					this.publisher.rtmpPublisher.getServerIpAddress(),
					10001,
					"RMTP连接建立失败:收到onRtmpConnected,但状态不可用");
			this.publisher.retryPublisher.dispatchEvent(
					100,
					"RMTP链接建立失败", 10001);
			LeLog.w("RTMP链接失败,请重新链接");
		}
	}

	@Override
	public final void onRtmpStopped() {

		LeLog.d("成功停止发送数据。等待断开连接");
		// Streaming has ended, so errors afterwards disconnect directly; the disconnect here leads
		// to onRtmpDisconnected.
		this.publisher.sendingData = false;
		this.publisher.rtmpPublisher.disconnect();
	}

	@Override
	public final void onRtmpDisconnected() {

		
		LeLog.d("断开RTMP连接");
		synchronized (this) {
			this.publisher.stopPending = false;
		}
		this.publisher.firstFrameSent = false;
		this.publisher.publishing = false;
		// Code 110 marks the stop as complete in RetryPublisher, which a waiting RetryTask needs
		// before restarting.
		this.publisher.retryPublisher.dispatchEvent(
				110, "推流停止");
		this.publisher.streamer.onPushStopped();
	}

	@Override
	public void onRtmpError() {

		// Before the first frame the timeout is still armed; stopping it keeps ConnectTimeoutTask
		// from raising a second error.
		if (!this.publisher.firstFrameSent)
			stopTimeoutTimer();
		handleError(100);
	}

	/**
	 * Shared by onRtmpError (status 100) and ConnectTimeoutTask (-100000). While data flows,
	 * stopStreaming leads to onRtmpStopped and then a disconnect; otherwise this disconnects at
	 * once.
	 */
	void handleError(int statusCode) {

		this.publisher.streamer.stopReport(false);
		if (this.publisher.sendingData) {
			LeLog.w("推流出错:停止发送数据。错误码:" + statusCode);
			this.publisher.rtmpPublisher.stopStreaming();
		} else {
			LeLog.w("推流出错:断开连接。错误码:" + statusCode);
			this.publisher.rtmpPublisher.disconnect();
		}
		// For example, status 100 after a first frame dispatches 10000000, which may schedule a
		// retry; the same status before a first frame dispatches 102.
		if (this.publisher.firstFrameSent) {
			LeLog.w("在收到第一针已经推流成功的前提下收到RTMPError的情况,大多是网络影响,判断是否开启重试");
			this.publisher.retryPublisher.dispatchEvent(
					10000000,
					"推流失败,自动停止推流。错误码:" + statusCode, statusCode);
		} else {
			LeLog.w("在没有收到第一针推流成功的情况下就收到了RTMPError的情况,是不是服务器因素呢??");
			this.publisher.retryPublisher.dispatchEvent(
					102,
					"推流失败,第一针推流还未成功,错误码:" + statusCode, statusCode);
		}
	}

	// Notifies our callbacks we've successfully streamed the first video frame
	// through the network
	@Override
	public final void onFirstVideoFramePushed() {

		LeLog.d("state: onFirstVideoFramePushed");
		// Only the first notification per session stops the timer and reports 104; firstFrameSent
		// is reset by onRtmpStarted, by the disconnect and by errors.
		if (!this.publisher.firstFrameSent) {
			stopTimeoutTimer();
			LeLog.d("onFirstVideoFramePushed,第一帧数据发送成功..");
			this.publisher.streamer.reportPushState(
					RtmpPublisher.getApiVersion(),
					this.publisher.rtmpPublisher
							.getServerIpAddress(),
					0, null);
			this.publisher.retryPublisher.dispatchEvent(
					104,
					"第一针数据发送成功");
		}
		this.publisher.firstFrameSent = true;
	}

	/**
	 * Cancels any earlier timer so that at most one timeout is pending, then arms a one-shot 10
	 * 000 ms timeout.
	 */
	private synchronized void startTimeoutTimer() {
		synchronized (this.publisher.rtmpListener) {
			LeLog.d("开启超时计时器startTimer");

			if (timeoutTask != null) {
				timeoutTask.cancel();
				timeoutTask = null;
			}
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			timeoutTimer = new Timer();
			timeoutTask = new ConnectTimeoutTask(this);
			this.timeoutTimer.schedule(this.timeoutTask, 10000L);
		}
	}

	private synchronized void stopTimeoutTimer() {
		synchronized (this.publisher.rtmpListener) {
			LeLog.d("停止超时计时器startTimer");
			if (timeoutTask != null) {
				timeoutTask.cancel();
				timeoutTask = null;
			}
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
		}
	}

	@Override
	public final void onRtmpVideoFrameDropped(int numberOfFramesDropped,
			long numberOfBytesDropped, long timeSpentDropping) {
		LeLog.w("视频出现丢帧现象,请检查网络,丢帧数:" + numberOfFramesDropped + ",丢帧字节:"
				+ numberOfBytesDropped + ",丢帧时间:" + timeSpentDropping);
		// Dropped frames go out as code 107, or 108 for audio, and are withheld while a retry is
		// in progress.
		this.publisher.retryPublisher.dispatchEvent(
				107, "视频出现丢帧现象",
				numberOfFramesDropped, numberOfBytesDropped,
				timeSpentDropping);
	}

	@Override
	public final void onRtmpAudioFrameDropped(int numberOfFramesDropped,
			long numberOfBytesDropped, long timeSpentDropping) {
		LeLog.w("音频出现丢帧现象,请检查网络,丢帧数:" + numberOfFramesDropped + ",丢帧字节:"
				+ numberOfBytesDropped + ",丢帧时间:" + timeSpentDropping);
		this.publisher.retryPublisher.dispatchEvent(
				108, "音频出现丢帧现象",
				numberOfFramesDropped, numberOfBytesDropped,
				timeSpentDropping);
	}

	@Override
	public void onRtmpStarted(boolean success) {

		if (success) {
			synchronized (this) {
				// A pending stop ends the session right away; onRtmpStopped then disconnects.
				if (this.publisher.stopPending) {
					this.publisher.streamer
							.stopReport(this.publisher.disconnectAfterStop);
					this.publisher.rtmpPublisher.stopStreaming();
					this.publisher.stopPending = false;
					return;
				}
			}
			this.publisher.sendingData = true;
			this.publisher.firstFrameSent = false;
			LeLog.d("onRtmpStarted,成功,正在等待发送第一帧数据..");
			// Begins the first-frame watch that onFirstVideoFramePushed or onRtmpError cancels.
			startTimeoutTimer();
		} else {
			synchronized (this) {
				this.publisher.stopPending = false;
			}
			// A start failure is reported as 10002, dispatched as 102, and followed by a
			// disconnect.
			this.publisher.streamer
					.reportPushState(RtmpPublisher.getApiVersion(),
							this.publisher.rtmpPublisher
									.getServerIpAddress(),
							10002,
							"数据发送失败:onRtmpStarted,但状态不可用");
			LeLog.w("数据发送失败,断开RTMP连接");
			this.publisher.retryPublisher
					.dispatchEvent(
							102,
							"数据发送失败",
							10002);
			this.publisher.sendingData = false;
			this.publisher.streamer.stopReport(false);
			this.publisher.rtmpPublisher.disconnect();
		}
	}
}
