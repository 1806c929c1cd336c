/*
 * Converts between dp and px with the system display density, so no Context is needed.
 */
package com.selnotec.util;

import android.content.res.Resources;

/**
 * description：dp与px换算
 */

public class PixelUtil {

	public static int dp2px(float dp) {
		// Adding 0.5 before the cast rounds non-negative results: 10 dp at density 2.75 gives 27.5
		// + 0.5 = 28.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(float px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
