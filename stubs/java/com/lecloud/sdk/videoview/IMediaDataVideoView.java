// Stand-in for the live player SDK (not served): only the members this app calls.
package com.lecloud.sdk.videoview;

import android.content.res.Configuration;

public interface IMediaDataVideoView {
	void setVideoViewListener(VideoViewListener listener);

	void setDataSource(String url);

	void onStart();

	void onResume();

	void onPause();

	void onDestroy();

	void onConfigurationChanged(Configuration newConfig);
}
