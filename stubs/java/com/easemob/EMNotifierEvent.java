// Stand-in for the chat service SDK (not served): only the members this app calls.
package com.easemob;

/** One event handed to an EMEventListener: what happened and its data (an EMMessage for messages). */
public class EMNotifierEvent {

	public enum Event {
		EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
