// Stand-in for the live player skin (not served): the panorama renderer can't be had, so the
// panorama video plays flat like the live video.
package com.lecloud.skin.videoview.pano.mobile;

import android.content.Context;

import com.lecloud.sdk.videoview.mobile.MobileLiveVideoView;

public class PanoMobileVideoView extends MobileLiveVideoView {
	public PanoMobileVideoView(Context context, String customId) {
		super(context, customId);
	}
}
