/*
 * Static wrappers over android.util.Log, one method for each level.
 */
package com.le.utils.common;

import android.util.Log;

/**
 * Tag and message console logging of the SDK's inner layers. LogUtil, DebugLog and LeLogger are
 * the same logger under the names other layers call it by.
 */
public class LogUtils {
	public static void debug(String tag, String msg) {
		// String.valueOf turns a null message into the text null, so Log never receives a null
		// message.
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
