// Stand-in for the live player SDK (not served): only the members its video views call.
package com.lecloud.sdk.player;

import android.os.Bundle;
import android.view.SurfaceHolder;

public interface IMediaDataPlayer {
	/** Player events (codes as the video views handle them) go to this listener on the main thread. */
	interface OnPlayStateListener {
		void videoState(int event, Bundle bundle);
	}

	void setOnPlayStateListener(OnPlayStateListener listener);

	void setCustomerId(String customerId);

	void setDataSource(String url);

	void setDisplay(SurfaceHolder holder);

	void start();

	void pause();

	void stop();

	void reset();

	void release();

	void retry();

	void seekTo(long msec);

	boolean isPlaying();

	int getStatus();

	int getCachedDuration();

	Bundle getReportParams();

	void setCacheWatermark(int high, int low);

	void setCachePreSize(int size);

	void setMaxDelayTime(int time);

	void setCacheMaxSize(int size);
}
