// Stand-in for the live player SDK (not served): the video view around a player. It holds the
// surface in a container, hands the surface and the play url to the player made by initPlayer(),
// forwards the player's events to the VideoViewListener and follows the activity's lifecycle.
package com.lecloud.sdk.videoview.base;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.lecloud.sdk.player.IMediaDataPlayer;
import com.lecloud.sdk.surfaceview.ISurfaceView;
import com.lecloud.sdk.surfaceview.impl.BaseSurfaceView;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;

public abstract class BaseMediaDataVideoView extends RelativeLayout implements IMediaDataVideoView {
	protected Context context;
	protected IMediaDataPlayer player;
	protected boolean streamer;
	protected boolean isFirstPlay = true;
	protected RelativeLayout videoContiner;
	protected ISurfaceView surfaceView;
	protected String customId;
	private String dataSource;
	private boolean pausedByLifecycle;
	private VideoViewListener videoViewListener;
	private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	protected final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (player != null) {
				player.setDisplay(holder);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (player != null) {
				player.setDisplay(null);
			}
		}
	};

	public BaseMediaDataVideoView(Context context) {
		this(context, false);
	}

	public BaseMediaDataVideoView(Context context, boolean isFullView) {
		super(context);
		this.context = context;
		videoContiner = new RelativeLayout(context);
		addView(videoContiner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		prepareVideoSurface();
	}

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	protected abstract void initPlayer();

	protected void prepareVideoSurface() {
		setVideoView(new BaseSurfaceView(context));
	}

	protected void setVideoView(ISurfaceView videoView) {
		removeSurfaceCallback();
		videoContiner.removeAllViews();
		surfaceView = videoView;
		videoView.getHolder().addCallback(surfaceCallback);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(CENTER_IN_PARENT);
		videoContiner.addView((View) videoView, params);
	}

	protected void removeSurfaceCallback() {
		if (surfaceView != null) {
			surfaceView.getHolder().removeCallback(surfaceCallback);
		}
	}

	@Override
	public void setVideoViewListener(VideoViewListener listener) {
		videoViewListener = listener;
	}

	@Override
	public void setDataSource(String url) {
		dataSource = url;
		stopAndRelease();
		initPlayer();
		player.setCustomerId(customId);
		player.setOnPlayStateListener(new IMediaDataPlayer.OnPlayStateListener() {
			@Override
			public void videoState(int event, Bundle bundle) {
				notifyPlayerEvent(event, bundle);
			}
		});
		player.setDataSource(url);
	}

	protected void notifyPlayerEvent(int event, Bundle bundle) {
		if (videoViewListener != null) {
			videoViewListener.onStateResult(event, bundle);
		}
	}

	@Override
	public void onStart() {
		if (player != null) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			player.start();
		}
	}

	protected void releaseAudioFocus() {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.abandonAudioFocus(focusListener);
	}

	protected void stopAndRelease() {
		if (player != null) {
			releaseAudioFocus();
			player.stop();
			player.release();
			player = null;
		}
	}

	@Override
	public void onResume() {
		isFirstPlay = false;
		if (player != null && pausedByLifecycle) {
			pausedByLifecycle = false;
			onStart();
		} else if (player == null && dataSource != null) {
			setDataSource(dataSource);
		}
	}

	@Override
	public void onPause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			pausedByLifecycle = true;
		}
	}

	@Override
	public void onDestroy() {
		stopAndRelease();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
