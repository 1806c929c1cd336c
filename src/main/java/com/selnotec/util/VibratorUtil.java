/*
 * Vibrates once for the given number of milliseconds.
 */
package com.selnotec.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * description：震动（需要VIBRATE权限）
 */

public class VibratorUtil {

	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Does nothing when the device offers no vibrator service.
		if (vibrator != null)
			vibrator.vibrate(milliseconds);
	}
}
