// Stand-in for the chat service SDK (not served): only the members this app calls.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
