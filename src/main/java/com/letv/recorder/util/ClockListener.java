/*
 * ClockTicker listeners such as LiveActivityManager implement this to run on each tick.
 */
package com.letv.recorder.util;

/** Told the SDK clock's time (epoch ms) on every tick. */
public interface ClockListener {
	void onTick(long time);
}
