// Stand-in for the chat service SDK (not served): the chat server itself runs in this process.
// Only the members this app calls, plus logout for the demo helper.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMChatRoomChangeListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-process chat server and client in one. One user is logged in at a time (the current user).
 * Accounts are created on their first login and must use the same password afterwards.
 * Listeners belong to the user who was logged in when they were registered: a one-to-one message
 * reaches the receiver's listeners, a room message reaches the listeners of every other member
 * of the room. A one-to-one message is kept in the sender's and the receiver's conversations.
 * Callbacks run on the calling thread, before the call returns.
 */
public class EMChatManager {

	private static final int ERROR_NOT_LOGGED_IN = 201;
	private static final int ERROR_INVALID_PASSWORD = 202;
	private static final int ERROR_INVALID_ARGUMENT = 205;
	private static final int ERROR_NOT_IN_ROOM = 603;

	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	/** owner user -> peer user or room id -> conversation */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private final Map<String, EMChatRoom> rooms = new HashMap<String, EMChatRoom>();
	private final Map<EMEventListener, EventRegistration> eventListeners = new LinkedHashMap<EMEventListener, EventRegistration>();
	/** room change listener -> its owner */
	private final Map<EMChatRoomChangeListener, String> roomListeners = new LinkedHashMap<EMChatRoomChangeListener, String>();
	private String currentUser;

	private static class EventRegistration {
		final String owner;
		final List<EMNotifierEvent.Event> events;

		EventRegistration(String owner, EMNotifierEvent.Event[] events) {
			this.owner = owner;
			this.events = Arrays.asList(events);
		}
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		String error = null;
		int code = ERROR_INVALID_ARGUMENT;
		synchronized (this) {
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
				error = "username or password is empty";
			} else {
				String known = passwords.get(username);
				// A name never seen before is registered by its first login here, whereas the
				// Easemob SDK fails that login because accounts must be created beforehand, for
				// example with createAccountOnServer.
				if (known == null) {
					passwords.put(username, password);
				} else if (!known.equals(password)) {
					error = "invalid password";
					code = ERROR_INVALID_PASSWORD;
				}
			}
			if (error == null) {
				currentUser = username;
			}
		}
		if (error == null) {
			callback.onSuccess();
		} else {
			callback.onError(code, error);
		}
	}

	/** Logs the current user out; the user leaves every chat room. */
	public void logout(EMCallBack callback) {
		String user;
		List<EMChatRoom> joined = new ArrayList<EMChatRoom>();
		synchronized (this) {
			user = currentUser;
			currentUser = null;
			for (EMChatRoom room : rooms.values()) {
				if (room.members.contains(user)) {
					joined.add(room);
				}
			}
		}
		for (EMChatRoom room : joined) {
			leave(room, user);
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized void updateCurrentUserNick(String nick) {
		if (currentUser != null) {
			nicks.put(currentUser, nick);
		}
	}

	/** The current user's conversation with a user or a room (created empty if new). */
	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser, username);
	}

	private EMConversation conversation(String owner, String peer) {
		Map<String, EMConversation> own = conversations.get(owner);
		if (own == null) {
			own = new HashMap<String, EMConversation>();
			conversations.put(owner, own);
		}
		EMConversation conversation = own.get(peer);
		if (conversation == null) {
			conversation = new EMConversation();
			own.put(peer, conversation);
		}
		return conversation;
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		String error = null;
		int code = ERROR_INVALID_ARGUMENT;
		List<EMEventListener> receivers = new ArrayList<EMEventListener>();
		synchronized (this) {
			String to = message.getTo();
			Set<String> members = new LinkedHashSet<String>();
			if (currentUser == null) {
				error = "not logged in";
				code = ERROR_NOT_LOGGED_IN;
			} else if (TextUtils.isEmpty(to) || message.getBody() == null) {
				error = "no receiver or no body";
			} else if (message.getChatType() == EMMessage.ChatType.ChatRoom) {
				EMChatRoom room = rooms.get(to);
				if (room == null || !room.members.contains(currentUser)) {
					error = "not a member of room " + to;
					code = ERROR_NOT_IN_ROOM;
				} else {
					members.addAll(room.members);
				}
			} else {
				members.add(currentUser);
				members.add(to);
			}
			if (error == null) {
				message.from = currentUser;
				boolean toRoom = message.getChatType() == EMMessage.ChatType.ChatRoom;
				for (String member : members) {
					// In a room every member keeps it under the room id; one to one, each side
					// keeps it under the other side's name.
					String peer = toRoom || member.equals(currentUser) ? to : currentUser;
					// The same message object goes into every member's conversation, so a later
					// change to it shows on all sides; with the Easemob service each device holds
					// its own copy.
					conversation(member, peer).addMessage(message);
				}
				for (Map.Entry<EMEventListener, EventRegistration> entry : eventListeners.entrySet()) {
					EventRegistration registration = entry.getValue();
					if (registration.owner != null && !registration.owner.equals(currentUser)
							&& members.contains(registration.owner)
							&& registration.events.contains(EMNotifierEvent.Event.EventNewMessage)) {
						receivers.add(entry.getKey());
					}
				}
			}
		}
		if (error != null) {
			callback.onError(code, error);
			return;
		}
		EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
		for (EMEventListener listener : receivers) {
			listener.onEvent(event);
		}
		callback.onSuccess();
	}

	/** Registers a listener for the current user; registering it again replaces the old entry. */
	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		// The owner is fixed at registration, so a listener registered while nobody is logged in
		// never receives events here, whereas the Easemob SDK delivers to its listeners for
		// whoever is logged in.
		eventListeners.put(listener, new EventRegistration(currentUser, events));
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	/** Joins a room; a room id the server has not seen yet opens a new room. */
	public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
		EMChatRoom room = null;
		String user;
		List<EMChatRoomChangeListener> others = new ArrayList<EMChatRoomChangeListener>();
		synchronized (this) {
			user = currentUser;
			if (user != null && !TextUtils.isEmpty(roomId)) {
				room = rooms.get(roomId);
				// A room is opened on its first join here, whereas the Easemob service answers an
				// unknown room id with an error, since rooms are created on the server side.
				if (room == null) {
					room = new EMChatRoom(roomId, roomId);
					rooms.put(roomId, room);
				}
				if (room.members.add(user)) {
					others = roomListenersOf(room, user);
				}
			}
		}
		if (room == null) {
			callback.onError(user == null ? ERROR_NOT_LOGGED_IN : ERROR_INVALID_ARGUMENT,
					user == null ? "not logged in" : "no room id");
			return;
		}
		callback.onSuccess(room);
		for (EMChatRoomChangeListener listener : others) {
			listener.onMemberJoined(roomId, user);
		}
	}

	public synchronized EMChatRoom getChatRoom(String roomId) {
		return rooms.get(roomId);
	}

	public void leaveChatRoom(String roomId) {
		EMChatRoom room;
		String user;
		synchronized (this) {
			room = rooms.get(roomId);
			user = currentUser;
		}
		if (room != null && user != null) {
			leave(room, user);
		}
	}

	private void leave(EMChatRoom room, String user) {
		List<EMChatRoomChangeListener> others;
		synchronized (this) {
			if (!room.members.remove(user)) {
				return;
			}
			others = roomListenersOf(room, user);
		}
		for (EMChatRoomChangeListener listener : others) {
			listener.onMemberExited(room.id, room.name, user);
		}
	}

	/** The room change listeners of the room's members other than the given user. */
	private List<EMChatRoomChangeListener> roomListenersOf(EMChatRoom room, String except) {
		List<EMChatRoomChangeListener> result = new ArrayList<EMChatRoomChangeListener>();
		for (Map.Entry<EMChatRoomChangeListener, String> entry : roomListeners.entrySet()) {
			String owner = entry.getValue();
			if (owner != null && !owner.equals(except) && room.members.contains(owner)) {
				result.add(entry.getKey());
			}
		}
		return result;
	}

	/** Adds a room change listener for the current user. */
	public synchronized void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
		// As with event listeners, the owner is fixed now, so a listener added before login never
		// hears room changes here, unlike with the Easemob SDK.
		roomListeners.put(listener, currentUser);
	}

	/** Removes a room change listener added before. */
	public synchronized void removeChatRoomChangeListener(EMChatRoomChangeListener listener) {
		roomListeners.remove(listener);
	}
}
