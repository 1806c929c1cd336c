/*
 * Drains the publisher's video queue on its own thread and sends each frame through the native
 * video call while the publisher is streaming. It shares the failure counter, error flag and
 * statistics with the audio sender. A success also counts a frame and feeds the bitrate monitor's
 * frame record. The first success in a session notifies the listener once, using pendingCount.
 * requestStop ends the loop and waits up to one second.
 */
package com.le.share.streaming.rtmp;

import android.util.Log;

import com.le.utils.common.LeLogUtils;
import com.le.utils.common.LeLogger;
import com.le.utils.common.LogLevel;
import com.le.utils.common.StreamDelayTracker;

final class VideoSendThread extends Thread {

	private boolean running = true;

	final RtmpPublisher publisher;

	public VideoSendThread(RtmpPublisher outer) {
		publisher = outer;
	}

	public void requestStop() {
		running = false;
		publisher.bitrateMonitor.reset();
		try {
			join(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		super.run();

		while (running) {

			int size = 0;
			synchronized (publisher.videoQueue) {
				size = publisher.videoQueue.size();
			}
			if (size <= 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			VideoFrame videoFrame = null;
			synchronized (publisher.videoQueue) {
				// Rechecked under the lock because the stop command can clear the queue between
				// the size check and this removal.
				if (publisher.videoQueue.isEmpty()) {
					continue;
				}
				videoFrame = publisher.videoQueue.remove();
			}

			if (publisher.status != RtmpStatus.RTMP_STATUS_STREAMING) {
				LeLogger.error("RtmpPublisher", "VideoThread: Invalid status "
						+ publisher.status);
				continue;
			}

			int ret;
			Log.i("rtmp-send", "video timestamp = " + videoFrame.timestamp);
			ret = RtmpPublisher.sendvideo(videoFrame.data, videoFrame.length,
					videoFrame.keyFrame, videoFrame.timestamp);
			// Delay timing ends for each sent frame, whether or not the send succeeded.
			StreamDelayTracker.endTiming(videoFrame.timestamp);
			if (ret != 1) {
				++publisher.sendFailures;
			} else {
				publisher.networkStats.addFrames(1);
				publisher.networkStats.addBytes(videoFrame.length);
				publisher.bitrateMonitor.recordBytes(videoFrame.length,
						videoFrame.timestamp);
				publisher.bitrateMonitor.recordFrame(videoFrame.timestamp);
				publisher.sendFailures = 0;
				// startStreaming resets pendingCount to 0, so this fires once per streaming
				// session.
				if (publisher.pendingCount == 0 && publisher.eventListener != null) {
					publisher.eventListener.onFirstVideoFramePushed();
					publisher.pendingCount = 1;
				}
			}
			// sendFailures is shared with the audio sender, so a success on either thread resets
			// the streak. For example, 40 video failures followed by one audio success bring the
			// count back to 0.
			if (publisher.sendFailures > 50) {
				synchronized (publisher.errorLock) {
					if (publisher.eventListener != null
							&& !publisher.errorReported) {
						publisher.eventListener.onRtmpError();
						publisher.errorReported = true;
						String logMsg = LeLogUtils.formatMessage(
								"RtmpPublisher",
								"VideoSendThread: rtmp send video error!");
						LeLogUtils.log(LogLevel.ERROR, logMsg);
					}
				}
			}

		}
	}
}
