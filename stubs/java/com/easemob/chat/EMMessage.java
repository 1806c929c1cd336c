// Stand-in for the chat service SDK (not served): only the members this app calls.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

/** A chat message: sender, receiver (a user or a room), one text body and extra attributes. */
public class EMMessage {

	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, ChatRoom
	}

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private TextMessageBody body;
	String from;
	private String to;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type) {
		this.type = type;
	}

	/** A new outgoing message; its sender is set when it is sent. */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type);
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void addBody(TextMessageBody body) {
		this.body = body;
	}

	public TextMessageBody getBody() {
		return body;
	}

	/** The receiver: a user name for ChatType.Chat, a room id for ChatType.ChatRoom. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, int value) {
		attributes.put(key, value);
	}

	public int getIntAttribute(String key, int defaultValue) {
		Object value = attributes.get(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value instanceof String ? (String) value : defaultValue;
	}
}
