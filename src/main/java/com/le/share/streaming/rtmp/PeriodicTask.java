/*
 * Timer task that, on each tick, passes the handler's publisher to the static heartbeat logger.
 */
package com.le.share.streaming.rtmp;

import java.util.TimerTask;

final class PeriodicTask extends TimerTask {
	final PublisherHandler handler;

	PeriodicTask(PublisherHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		RtmpPublisher.logHeartbeat(handler.publisher);
	}
}
