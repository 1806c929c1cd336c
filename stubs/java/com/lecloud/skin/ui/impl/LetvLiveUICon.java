// Stand-in for the live player skin (not served): the controls over the video, built in code: a
// play/pause button, a loading spinner and the error notice.
package com.lecloud.skin.ui.impl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lecloud.skin.ui.ILetvLiveUICon;
import com.lecloud.skin.ui.LetvLiveUIListener;
import com.lecloud.skin.ui.view.VideoNoticeView;

public class LetvLiveUICon extends FrameLayout implements ILetvLiveUICon {
	private final Button playButton;
	private final ProgressBar loading;
	private final VideoNoticeView notice;
	private LetvLiveUIListener listener;
	private boolean gesture, vrMode, videoDrag = true;

	public LetvLiveUICon(Context context) {
		super(context);
		playButton = new Button(context);
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickPlay();
				}
			}
		});
		loading = new ProgressBar(context);
		loading.setVisibility(GONE);
		notice = new VideoNoticeView(context);
		addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
		addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addView(notice, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setPlayState(false);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void canGesture(boolean enable) {
		gesture = enable;
	}

	@Override
	public void setLiveUIOnClickListener() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showController(playButton.getVisibility() != VISIBLE);
			}
		});
	}

	@Override
	public void setRePlayListener(VideoNoticeView.IReplayListener listener) {
		notice.setRePlayListener(listener);
	}

	@Override
	public void setLetvLiveUIListener(LetvLiveUIListener listener) {
		this.listener = listener;
	}

	@Override
	public void setVrDisplayMode(boolean vr) {
		vrMode = vr;
	}

	@Override
	public void setVideoDrag(boolean drag) {
		videoDrag = drag;
	}

	@Override
	public void setRequestedOrientation(int orientation, View videoView) {
		if (listener != null) {
			listener.setRequestedOrientation(orientation == Configuration.ORIENTATION_PORTRAIT
					? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void processPlayerState(int event, Bundle bundle) {
		if (event == 205) {
			notice.showError(bundle == null ? 0 : bundle.getInt("status_code"));
		} else if (event == 208) {
			notice.setVisibility(GONE);
		}
	}

	@Override
	public boolean showErrorTip() {
		return notice.getVisibility() == VISIBLE;
	}

	@Override
	public void setPlayState(boolean playing) {
		playButton.setText(playing ? "暂停" : "播放");
	}

	@Override
	public boolean isShowLoading() {
		return loading.getVisibility() == VISIBLE;
	}

	@Override
	public void showLoadingProgress() {
		loading.setVisibility(VISIBLE);
	}

	@Override
	public void hideLoading() {
		loading.setVisibility(GONE);
	}

	@Override
	public void showController(boolean show) {
		playButton.setVisibility(show ? VISIBLE : GONE);
	}
}
