/*
 * Notified when a wheel drag or tap starts and when it settles.
 */
package com.selnotec.wheelview;

/**
 * description：滚轮开始、停止滚动的回调
 */

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
