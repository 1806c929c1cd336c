// Stand-in for the player SDK's device info (the player is not served): only the members the stats use.
package com.lecloud.sdk.api.ad.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfoUtils {
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** Android no longer reveals the MAC address to apps; the fixed placeholder it answers. */
	public static String getMacAddress(Context context) {
		return "02:00:00:00:00:00";
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}
}
