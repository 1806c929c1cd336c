// Stand-in for the live player skin (not served): the panorama renderer can't be had, so the
// panorama video plays flat in the skinned live view.
package com.lecloud.skin.videoview.pano.mobile;

import android.content.Context;

import com.lecloud.skin.videoview.mobile.UIMobileLiveVideoView;

public class UIPanoMobileVideoView extends UIMobileLiveVideoView {
	public UIPanoMobileVideoView(Context context, String customId, boolean isFullView) {
		super(context, customId, isFullView);
		isPano = true;
	}
}
