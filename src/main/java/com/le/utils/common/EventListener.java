/*
 * Callback through which the camera view reports numbered events, each with optional data.
 */
package com.le.utils.common;

/** Listener for view events of the camera view. */
public interface EventListener {
	void onEvent(int event, Object data);
}
