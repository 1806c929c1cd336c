// Stand-in for the live player SDK (not served): only the members this app calls.
package com.lecloud.sdk.surfaceview;

import android.view.SurfaceHolder;

public interface ISurfaceView {
	SurfaceHolder getHolder();

	void setDisplayMode(int mode);

	void onVideoSizeChanged(int width, int height);
}
