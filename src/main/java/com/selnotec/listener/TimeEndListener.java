/*
 * A single callback fired when a countdown finishes.
 */
package com.selnotec.listener;

/**
 * description：倒计时结束回调
 */

public interface TimeEndListener {
	void isTimeEnd();
}
