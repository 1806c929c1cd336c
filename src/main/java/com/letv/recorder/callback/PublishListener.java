/*
 * One callback for every push event; the extra arguments differ by code.
 */
package com.letv.recorder.callback;

/** Push events: a code (100 connect failed, 101 connected, 102 failed, 104 first frame, 110 stopped, 1001-1007 activity) with a message. */
public interface PublishListener {
	void onPublish(int code, String msg, Object... args);
}
