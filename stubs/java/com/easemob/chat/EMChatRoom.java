// Stand-in for the chat service SDK (not served): only the members this app calls.
package com.easemob.chat;

import java.util.LinkedHashSet;
import java.util.Set;

/** A chat room of the in-process chat server: its id, name and current members. */
public class EMChatRoom {
	final String id;
	final String name;
	final Set<String> members = new LinkedHashSet<String>();

	EMChatRoom(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
