/*
 * Drains the publisher's audio queue on its own thread and passes each frame to the native audio
 * send while the publisher is streaming. The queue is read only under its own lock. Send results
 * update the shared failure counter, byte statistics and bitrate monitor. requestStop ends the
 * loop and waits up to one second for it to finish.
 */
package com.le.share.streaming.rtmp;

import android.util.Log;

import com.le.utils.common.LeLogUtils;
import com.le.utils.common.LeLogger;
import com.le.utils.common.LogLevel;

final class AudioSendThread extends Thread {

	/**
	 * Checked once per pass, so a frame already dequeued is still handled after requestStop clears
	 * it.
	 */
	private boolean running = true;

	final RtmpPublisher publisher;

	public AudioSendThread(RtmpPublisher outer) {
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
			synchronized (publisher.audioQueue) {
				size = publisher.audioQueue.size();
			}
			// An empty queue is polled every 50 ms instead of blocking.
			if (size <= 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			AudioFrame audioFrame = null;

			synchronized (publisher.audioQueue) {
				audioFrame = publisher.audioQueue.remove();
			}
			// A frame dequeued while not streaming is dropped, not put back.
			if (publisher.status != RtmpStatus.RTMP_STATUS_STREAMING) {
				LeLogger.error("RtmpPublisher", "AudioThread: Invalid status " + publisher.status);
				continue;
			}

			int ret;
			Log.i("rtmp-send", "audio timestamp = " + audioFrame.timestamp);
			ret = RtmpPublisher.sendaudio(audioFrame.data, audioFrame.length, audioFrame.timestamp);
			// Only a return of 1 counts as success, and any success resets the failure streak.
			if (ret != 1) {
				++publisher.sendFailures;
			} else {
				publisher.networkStats.addBytes(audioFrame.length);
				publisher.bitrateMonitor.recordBytes(audioFrame.length, audioFrame.timestamp);
				publisher.sendFailures = 0;
			}
			// The error callback fires once until startStreaming clears errorReported.
			if (publisher.sendFailures > 50) {
				synchronized (publisher.errorLock) {
					if (publisher.eventListener != null && !publisher.errorReported) {
						publisher.eventListener.onRtmpError();
						publisher.errorReported = true;

						String logMsg = LeLogUtils.formatMessage("RtmpPublisher", "AudioSendThread: rtmp send audio error!");
						LeLogUtils.log(LogLevel.ERROR, logMsg);
					}
				}
			}

		}

	}
}
