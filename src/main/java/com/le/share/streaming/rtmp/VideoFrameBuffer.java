/*
 * Package-private counter; callers increment frames directly.
 */
package com.le.share.streaming.rtmp;

/** Counts the video frames a worker handled since its last reset. */
final class VideoFrameBuffer {
	int frames;

	void reset() {
		frames = 0;
	}
}
