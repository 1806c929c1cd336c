/*
 * Builds RelativeLayout params that size the player view to the full screen and center it in its
 * container.
 */
package com.selnotec.activity.lecloud.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Size of the player view in the play screen's video container.
 */
public class VideoLayoutParams {

	/**
	 * The player fills the screen (the anchor header, reward strip and chat lie over it); in
	 * landscape the longer side is the width.
	 */
	public static ViewGroup.LayoutParams computeContainerSize(Context context, int screenWidth, int screenHeight) {
		int width = screenWidth;
		int height = screenHeight;
		// In landscape the larger of the two sizes becomes the width, so 1080 and 1920 give 1920
		// by 1080 in either order. In portrait the values are used as passed.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = Math.max(screenWidth, screenHeight);
			height = Math.min(screenWidth, screenHeight);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}
}
