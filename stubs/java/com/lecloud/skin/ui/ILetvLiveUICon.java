// Stand-in for the live player skin (not served): only the members this app calls.
package com.lecloud.skin.ui;

import android.os.Bundle;
import android.view.View;

import com.lecloud.skin.ui.view.VideoNoticeView;

public interface ILetvLiveUICon {
	View getView();

	void canGesture(boolean enable);

	void setLiveUIOnClickListener();

	void setRePlayListener(VideoNoticeView.IReplayListener listener);

	void setLetvLiveUIListener(LetvLiveUIListener listener);

	void setVrDisplayMode(boolean vr);

	void setVideoDrag(boolean drag);

	void setRequestedOrientation(int orientation, View videoView);

	void processPlayerState(int event, Bundle bundle);

	boolean showErrorTip();

	void setPlayState(boolean playing);

	boolean isShowLoading();

	void showLoadingProgress();

	void hideLoading();

	void showController(boolean show);

	boolean performClick();
}
