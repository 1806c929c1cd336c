/*
 * Records a start time in wall-clock milliseconds; getElapsedMs returns 0 until start has been
 * called.
 */
package com.le.utils.common;

/** Marks when a streaming run started. */
public class StatsCollector {
	private long startTime;

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public long getElapsedMs() {
		return startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
	}
}
