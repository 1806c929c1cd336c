// Stand-in for the chat demo's SDK helper (not served): only the members this app calls.
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/** Holds the chat identity of the app's user and logs in and out through EMChatManager. */
public class HXSDKHelper {

	private static HXSDKHelper me;

	private String hxId;
	private String password;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/** The in-process chat server needs no set-up. */
	public void onInit(Context context) {
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		password = null;
		// unbindDeviceToken is ignored here, whereas the chat demo helper passes it on to the
		// SDK's logout.
		EMChatManager.getInstance().logout(callback);
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
