/*
 * Callback that takes each drained frame's presentation time.
 */
package com.le.encoder.video;

/** Told the pts (µs) of each drained video frame. */
public interface VideoFrameListener {
	void onVideoFrame(long ptsUs);
}
