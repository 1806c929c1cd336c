// Stand-in for the live player SDK (not served): only the members this app calls.
package com.lecloud.sdk.videoview.mobile;

import com.lecloud.sdk.videoview.IMediaDataVideoView;

public interface IMobileLiveVideoView extends IMediaDataVideoView {
	void setCacheWatermark(int cacheHightMils, int cacheLowMils);

	void setCachePreSize(int cachePreSizeMils);

	void setCacheMaxSize(int size);

	void setMaxDelayTime(int maxDelayTime);

	int startStreamer(String rtmpUrl, String streamName);

	int stopStreamer();
}
