/*
 * Reports errors of the record device as a message with optional arguments.
 */
package com.letv.recorder.controller;

/** Camera and encoder errors of the record device. */
public interface ErrorListener {
	void onError(String msg, Object... args);
}
