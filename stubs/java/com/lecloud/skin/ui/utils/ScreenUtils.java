// Stand-in for the live player skin (not served): only the members this app calls.
package com.lecloud.skin.ui.utils;

import android.content.Context;

public class ScreenUtils {
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}
}
