/*
 * Kind, timestamp and size of a frame, carried as msg.obj by buffer-statistics messages 4 and 5.
 */
package com.le.share.streaming.rtmp;

final class TimestampedFrame {
	public int kind, size;

	public long timestamp;

	final RtmpPublisher publisher;

	public TimestampedFrame(RtmpPublisher outer, int type, long time, int size) {
		publisher = outer;
		kind = type;
		timestamp = time;
		this.size = size;
	}
}
