/*
 * Runs the publisher's commands on the given looper, chosen by message code: 0 connects to the URL
 * in msg.obj, 1 closes, 2 starts streaming, 3 stops it, and 4 and 5 forward buffer statistics for
 * a TimestampedFrame. Each command updates the publisher's status and reports its outcome to the
 * event listener when one is set. Starting needs CONNECTED status and a configured stream session.
 * Stopping tears down both send threads, their queues and the heartbeat timer, then returns to
 * CONNECTED.
 */
package com.le.share.streaming.rtmp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.le.encoder.EncoderUtils;
import com.le.utils.common.LeLogUtils;
import com.le.utils.common.LeLogger;
import com.le.utils.common.LogLevel;
import com.le.utils.common.StreamDelayTracker;

import java.util.Timer;

/**
 * Handler that runs the publisher's connection and streaming commands on its looper
 */
public final class PublisherHandler extends Handler {
	final RtmpPublisher publisher;

	public PublisherHandler(RtmpPublisher outer, Looper mainLooper) {
		super(mainLooper);
		this.publisher = outer;
	}

	/**
	 * Returns whether streaming began; case 2 hands this result to onRtmpStarted. sendingPaused is
	 * checked both before and after the session starts, so a stop request that arrives during the
	 * start rolls the session back to CONNECTED and clears the flag.
	 */
	private boolean startStreaming() {
		LeLogger.debug("RtmpPublisher", "handleStartStreaming");
		if (publisher.status != RtmpStatus.RTMP_STATUS_CONNECTED) {
			LeLogger.error("RtmpPublisher", "Connect first!");
			String logMsg = LeLogUtils.formatMessage("RtmpPublisher", "Connect first!");
			LeLogUtils.log(LogLevel.ERROR, logMsg);
			return false;
		}
		// Lets the send threads report a fresh onRtmpError for this session.
		synchronized (publisher.errorLock) {
			publisher.errorReported = false;
		}
		// The encoder streaming state stays 0 until every start check passes, and only then is set
		// to 1.
		EncoderUtils.setStreamingState(0);
		if (publisher.streamSession == null) {
			LeLogger.error("RtmpPublisher", "Config stream first!");
			String logMsg = LeLogUtils.formatMessage("RtmpPublisher", "Config stream first!");
			LeLogUtils.log(LogLevel.ERROR, logMsg);
			return false;
		}

		LeLogger.debug("RtmpPublisher", "handleStartStreaming0 mStopRequest " + publisher.sendingPaused);
		if (publisher.sendingPaused) {
			LeLogger.error("RtmpPublisher", "mStopRequest==true 0 ");
			RtmpPublisher.clearSendingPaused(publisher);
			return false;
		}

		try {
			publisher.streamSession.start();
			publisher.setStatus(RtmpStatus.RTMP_STATUS_STREAMING);
			publisher.statsCollector.start();

			LeLogger.debug("RtmpPublisher", "handleStartStreaming1 mStopRequest " + publisher.sendingPaused);
			if (publisher.sendingPaused) {
				LeLogger.error("RtmpPublisher", "mStopRequest==true 1");
				publisher.streamSession.stop();
				publisher.setStatus(RtmpStatus.RTMP_STATUS_CONNECTED);
				RtmpPublisher.clearSendingPaused(publisher);
				return false;
			} else {
				EncoderUtils.setStreamingState(1);
			}

			publisher.heartbeatTimer = new Timer();
			// The first tick and every later tick come statsWindowMs apart.
			publisher.heartbeatTimer.scheduleAtFixedRate(new PeriodicTask(this), RtmpPublisher.statsWindowMs, RtmpPublisher.statsWindowMs);
			publisher.networkStats.start();
			// Resetting to 0 makes the video sender fire onFirstVideoFramePushed again for this
			// session.
			publisher.pendingCount = 0;

			return true;

		} catch (Exception e) {
			LeLogger.error("RtmpPublisher", "Error starting the stream. Stopping...");
			String logMsg = LeLogUtils.formatMessage("RtmpPublisher", "Error starting the stream. Stopping...");
			LeLogUtils.log(LogLevel.ERROR, logMsg);
			// Any exception during start calls stopStreaming, and the start is reported as failed.
			publisher.stopStreaming();
			return false;
		}

	}

	// handles internal messages of publisher
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 2: {
				boolean isStrSuccess = startStreaming();
				if (publisher.eventListener != null) {
					publisher.eventListener.onRtmpStarted(isStrSuccess);
				}
				break;
			}
			case 3: {
				LeLogger.debug("RtmpPublisher", "handleStopStreaming");
				// A stop while not streaming only logs, yet onRtmpStopped is still called below.
				if (publisher.status != RtmpStatus.RTMP_STATUS_STREAMING) {
					LeLogger.error("RtmpPublisher", "Error stop! Not started yet!");
					String logMsg = LeLogUtils.formatMessage("RtmpPublisher", "Error stop! Not started yet!");
					LeLogUtils.log(LogLevel.ERROR, logMsg);
				} else {
					EncoderUtils.setStreamingState(0);
					publisher.streamSession.stop();

					// Each send thread is asked to stop and joined for up to one second before its
					// queue is cleared.
					if (publisher.videoThread != null) {
						publisher.videoThread.requestStop();
						RtmpPublisher.clearVideoThread(publisher);
					}

					synchronized (publisher.videoQueue) {
						publisher.videoQueue.clear();
					}

					if (publisher.audioThread != null) {
						publisher.audioThread.requestStop();
						RtmpPublisher.clearAudioThread(publisher);
					}

					synchronized (publisher.audioQueue) {
						publisher.audioQueue.clear();
					}

					publisher.setStatus(RtmpStatus.RTMP_STATUS_CONNECTED);

					if (publisher.heartbeatTimer != null) {
						publisher.heartbeatTimer.cancel();
						publisher.heartbeatTimer = null;
					}

					// The delay tracker starts empty for the next session.
					StreamDelayTracker.reset();
				}

				if (publisher.eventListener != null) {
					publisher.eventListener.onRtmpStopped();
				}
				break;
			}
			case 4: {
				RtmpPublisher.notifyVideoBufferStats(publisher, (TimestampedFrame) msg.obj);
				break;
			}
			case 5: {
				RtmpPublisher.notifyAudioBufferStats(publisher, (TimestampedFrame) msg.obj);
				break;
			}

			case 0: {
				boolean success = false;
				String url = (String) msg.obj;

				// Only a return of 0 counts as connected; any other value sets status CLOSED and
				// reports failure.
				if (RtmpPublisher.rtmpconnect(url) == 0) {
					success = true;
					publisher.setStatus(RtmpStatus.RTMP_STATUS_CONNECTED);
				} else {
					LeLogger.error("RtmpPublisher", "connecting to " + url + " failed!");
					String logMsg = LeLogUtils.formatMessage("RtmpPublisher", "connecting to " + url + " failed!");
					LeLogUtils.log(LogLevel.ERROR, logMsg);
					publisher.setStatus(RtmpStatus.RTMP_STATUS_CLOSED);
				}
				if (publisher.eventListener != null) {
					publisher.eventListener.onRtmpConnected(success);
				}
				break;
			}
			case 1: {
				// The connection is closed whatever the current status is.
				RtmpPublisher.rtmpclose();
				publisher.setStatus(RtmpStatus.RTMP_STATUS_CLOSED);

				if (publisher.eventListener != null) {
					publisher.eventListener.onRtmpDisconnected();
				}
				break;
			}
		}
	}
}
