/*
 * The first getTimeMs call sets the base, so it returns 0, and later calls return the wall-clock
 * milliseconds since then. The method is synchronized so concurrent first calls agree on a single
 * base; -1 means no base has been set.
 */
package com.letv.media;

import com.le.share.streaming.TimestampSource;

/** Milliseconds since this publisher's clock was first read. */
final class PublisherTimestampSource implements TimestampSource {
	final MediaPublisher publisher;
	private long base = -1;

	PublisherTimestampSource(MediaPublisher publisher) {
		this.publisher = publisher;
	}

	@Override
	public synchronized long getTimeMs() {
		long now = System.currentTimeMillis();
		if (base < 0)
			base = now;
		return now - base;
	}
}
