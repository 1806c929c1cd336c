/*
 * Keeps the last frame's two timestamps in static fields under one class lock, so getLatencyNs
 * always subtracts a pair written by the same update call.
 */
package com.le.utils.common;

/** Last frame's camera timestamp and the time it was drawn (both ns). */
public class FrameTiming {
	private static long frameTime;
	private static long drawTime;

	public static synchronized void update(long frameTimeNs, long drawTimeNs) {
		frameTime = frameTimeNs;
		drawTime = drawTimeNs;
	}

	public static synchronized long getLatencyNs() {
		return drawTime - frameTime;
	}
}
