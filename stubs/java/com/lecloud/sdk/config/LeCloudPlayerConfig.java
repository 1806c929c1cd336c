// Stand-in for the player SDK's configuration (the player is not served): only the members this app calls.
// The stand-in player (MobileLivePlayer) plays through android.media.MediaPlayer, so init has no
// engine to start: it records the context and reports both start-ups as done to the listener.
package com.lecloud.sdk.config;

import android.content.Context;

import com.lecloud.sdk.listener.OnInitCmfListener;

public class LeCloudPlayerConfig {
	private static final LeCloudPlayerConfig instance = new LeCloudPlayerConfig();
	private static int logOutputType;
	private static int hostType;
	private static OnInitCmfListener initListener;
	private static Context context;
	private String cf = "android";

	public static LeCloudPlayerConfig getInstance() {
		return instance;
	}

	public static void setLogOutputType(int type) {
		logOutputType = type;
	}

	public static int getLogOutputType() {
		return logOutputType;
	}

	public static void setHostType(int type) {
		hostType = type;
	}

	public static int getHostType() {
		return hostType;
	}

	public static void setmInitCmfListener(OnInitCmfListener listener) {
		initListener = listener;
	}

	public static void init(Context ctx) {
		context = ctx;
		if (initListener != null) {
			initListener.onCdeStartSuccess();
			initListener.onCmfCoreInitSuccess();
		}
	}

	public static Context getContext() {
		return context;
	}

	public String getCf() {
		return cf;
	}
}
