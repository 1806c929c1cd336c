/*
 * Queued video frame: the copied payload and timestamp from MediaBuffer, plus a key-frame flag.
 */
package com.le.share.streaming.rtmp;

final class VideoFrame extends MediaBuffer {
	public boolean keyFrame;

	final RtmpPublisher publisher2;

	public VideoFrame(RtmpPublisher outer, byte[] buf, int size,
			boolean isKeyFrame, int time) {
		super(outer, buf, size, time);
		publisher2 = outer;
		keyFrame = isKeyFrame;
	}
}
