// Stand-in for the chat service SDK (not served): only the members this app calls.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** One user's message history with one peer or one room, oldest first. */
public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	/** The live list of messages: it grows as messages are sent and received. */
	public List<EMMessage> getAllMessages() {
		return messages;
	}

	void addMessage(EMMessage message) {
		messages.add(message);
	}
}
