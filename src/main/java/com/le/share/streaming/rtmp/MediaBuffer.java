/*
 * Base holder for a queued frame: a copy of the first size bytes of the buffer, plus its
 * timestamp.
 */
package com.le.share.streaming.rtmp;

abstract class MediaBuffer {
	public byte[] data;

	public int length, timestamp;

	final RtmpPublisher publisher;

	public MediaBuffer(RtmpPublisher outer, byte[] buf, int size, int time) {
		publisher = outer;
		data = new byte[size];
		System.arraycopy(buf, 0, data, 0, size);
		length = size;
		timestamp = time;
	}
}
