// Stand-in for the live player SDK (not served): the video surface; the video size sets the
// surface buffer size, the display mode is kept for the layout.
package com.lecloud.sdk.surfaceview.impl;

import android.content.Context;
import android.view.SurfaceView;

import com.lecloud.sdk.surfaceview.ISurfaceView;

public class BaseSurfaceView extends SurfaceView implements ISurfaceView {
	protected int displayMode;
	protected int videoWidth, videoHeight;

	public BaseSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void setDisplayMode(int mode) {
		displayMode = mode;
		requestLayout();
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		if (width > 0 && height > 0) {
			getHolder().setFixedSize(width, height);
		}
		requestLayout();
	}
}
