// Stand-in for the chat demo's SDK helper (not served): only the members this app calls.
package com.easemob.chatuidemo;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;

import java.util.Map;

/** The app's chat helper: adds the in-memory contact list, dropped on logout. */
public class DemoHXSDKHelper extends HXSDKHelper {

	private Map<String, User> contactList;

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	@Override
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		contactList = null;
		super.logout(unbindDeviceToken, callback);
	}
}
