// Stand-in for the live player skin (not served): only the members this app calls.
package com.lecloud.skin.ui;

import android.os.Bundle;

public interface LetvLiveUIListener {
	void setRequestedOrientation(int rotation);

	void resetPlay();

	void onSetDefination(int definition);

	void onSeekTo(float progress);

	void onClickPlay();

	void onUIEvent(int event, Bundle bundle);

	int onSwitchPanoControllMode(int ctrlMode);

	int onSwitchPanoDisplayMode(int displayMode);

	void onProgressChanged(int progress);

	void onStartSeek();

	void onEndSeek();
}
