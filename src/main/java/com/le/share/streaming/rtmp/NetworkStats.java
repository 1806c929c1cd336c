/*
 * Thread-safe counters: every accessor synchronizes on the instance, so the sending thread can add
 * while another thread reads. start zeroes all the counters and stamps startTime, while reset
 * zeroes only the counters.
 */
package com.le.share.streaming.rtmp;

/**
 * Send counters of one heartbeat window: frames and bytes sent, lost (purged), skipped, and how
 * many purges ("brakes") happened.
 */
final class NetworkStats {
	private int frames, bytes, lostFrames, lostBytes, skippedFrames, purges;
	private long startTime;

	synchronized void start() {
		reset();
		startTime = System.currentTimeMillis();
	}

	synchronized void reset() {
		// startTime is left unchanged.
		frames = bytes = lostFrames = lostBytes = skippedFrames = purges = 0;
	}

	synchronized void addBytes(int n) {
		bytes += n;
	}

	synchronized void addFrames(int n) {
		frames += n;
	}

	synchronized void addLostBytes(int n) {
		lostBytes += n;
	}

	synchronized void addLostFrames(int n) {
		lostFrames += n;
	}

	synchronized void addSkippedFrames(int n) {
		skippedFrames += n;
	}

	synchronized void markPurge() {
		purges++;
	}

	synchronized int getFrameCount() {
		return frames;
	}

	synchronized int getLostFrameCount() {
		return lostFrames;
	}

	synchronized int getUploadBytes() {
		return bytes;
	}

	synchronized int getLostBytes() {
		return lostBytes;
	}

	synchronized int getBrakeRate() {
		// The number of purges since the last reset, a count rather than a ratio.
		return purges;
	}
}
