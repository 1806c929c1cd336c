/*
 * Audio-typed MediaBuffer that adds nothing beyond the base constructor.
 */
package com.le.share.streaming.rtmp;

final class AudioFrame extends MediaBuffer {
	public AudioFrame(RtmpPublisher outer, byte[] buf, int size, int time) {
		super(outer, buf, size, time);
	}
}
