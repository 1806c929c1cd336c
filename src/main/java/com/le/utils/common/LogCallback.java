/*
 * Callback that forwards the SDK's log lines and named events to the app.
 */
package com.le.utils.common;

/**
 * Receives the SDK's log lines (by level) and its named events (e.g. "heartbeat" with JSON data).
 */
public interface LogCallback {
	void onLog(LogLevel level, String message);

	void onEvent(String event, String data);
}
