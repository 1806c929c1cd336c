// Stand-in for the player SDK's start-up listener (the player is not served): only the members this app calls.
package com.lecloud.sdk.listener;

public interface OnInitCmfListener {
	void onCdeStartSuccess();

	void onCdeStartFail();

	void onCmfCoreInitSuccess();

	void onCmfCoreInitFail();

	void onCmfDisconnected();
}
