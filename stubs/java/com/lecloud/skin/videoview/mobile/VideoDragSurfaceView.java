// Stand-in for the live player skin (not served): the scrollable video surface; a new video size
// asks the video view to size it again.
package com.lecloud.skin.videoview.mobile;

import android.content.Context;

import com.lecloud.sdk.surfaceview.impl.BaseSurfaceView;

public class VideoDragSurfaceView extends BaseSurfaceView {
	private IMobileLiveListener listener;

	public VideoDragSurfaceView(Context context) {
		super(context);
	}

	public void setListener(IMobileLiveListener listener) {
		this.listener = listener;
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		super.onVideoSizeChanged(width, height);
		if (listener != null) {
			listener.computeSurfaceViewSize();
		}
	}
}
