/*
 * Reads the active network from ConnectivityManager and the operator name from TelephonyManager; a
 * missing service or no active network counts as offline.
 */
package com.letv.recorder.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Network state for the push: availability, type name and carrier. */
public class NetworkUtils {
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A network that exists but is not yet connected counts as unavailable.
		return info != null && info.isConnected();
	}

	/** "wifi", "mobile", another type name, or "none". */
	public static String getNetType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected())
			return "none";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return "mobile";
		// Any other connected type, such as ethernet, returns the system's own type name.
		return info.getTypeName();
	}

	public static String getNetCarrier(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		// An empty string means there is no telephony service or no operator name.
		return name == null ? "" : name;
	}
}
