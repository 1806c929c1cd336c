// Stand-in for the live player SDK (not served; its own decoder/renderer can't be had): the play
// url goes to android.media.MediaPlayer, whose callbacks become the player events the video views
// handle (208 prepared, 210 video size, 206 with status_code 500004/500005/500006 buffering
// start/end and first frame, 202 play finished, 205 error with status_code = what), and play
// events, errors and exit are reported through PlayStatsReporter.
package com.lecloud.sdk.player.live;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.lecloud.sdk.api.stats.reporter.PlayStatsReporter;
import com.lecloud.sdk.player.vod.IMobileLivePlayer;

public class MobileLivePlayer implements IMobileLivePlayer, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
	public static final int STATUS_IDLE = 0, STATUS_PREPARING = 1, STATUS_PREPARED = 2, STATUS_PLAYING = 3,
			STATUS_PAUSED = 4, STATUS_COMPLETED = 5, STATUS_ERROR = 6;

	private final Context context;
	private final PlayStatsReporter stats;
	private MediaPlayer mediaPlayer;
	private SurfaceHolder display;
	private OnPlayStateListener listener;
	private String url;
	private int status = STATUS_IDLE;
	private int bufferPercent;
	private long startTime;
	private int cacheHigh, cacheLow, cachePreSize, maxDelayTime, cacheMaxSize;

	public MobileLivePlayer(Context context, boolean streamer) {
		this.context = context;
		stats = new PlayStatsReporter(context);
	}

	@Override
	public void setCustomerId(String customerId) {
		stats.liveCustomerInfo.customerId = customerId;
	}

	@Override
	public void setOnPlayStateListener(OnPlayStateListener listener) {
		this.listener = listener;
	}

	@Override
	public void setDataSource(String url) {
		this.url = url;
		Uri uri = Uri.parse(url);
		stats.liveInfo.liveId = uri.getLastPathSegment();
		stats.liveInfo.streamId = uri.getLastPathSegment();
		stats.address = uri.getHost();
		open();
	}

	private void open() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		if (display != null) {
			mediaPlayer.setDisplay(display);
		}
		startTime = System.currentTimeMillis();
		try {
			mediaPlayer.setDataSource(url);
			status = STATUS_PREPARING;
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		display = holder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void start() {
		if (mediaPlayer != null && (status == STATUS_PREPARED || status == STATUS_PAUSED)) {
			mediaPlayer.start();
			status = STATUS_PLAYING;
			report("play");
		}
	}

	@Override
	public void pause() {
		if (mediaPlayer != null && status == STATUS_PLAYING) {
			mediaPlayer.pause();
			status = STATUS_PAUSED;
		}
	}

	@Override
	public void stop() {
		if (mediaPlayer != null && (status == STATUS_PLAYING || status == STATUS_PAUSED || status == STATUS_PREPARED)) {
			stats.playTime = System.currentTimeMillis() - startTime;
			report("time");
			mediaPlayer.stop();
			status = STATUS_IDLE;
		}
	}

	@Override
	public void reset() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			status = STATUS_IDLE;
		}
	}

	@Override
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			status = STATUS_IDLE;
			stats.reportExit();
		}
	}

	@Override
	public void retry() {
		release();
		if (url != null) {
			open();
		}
	}

	@Override
	public void seekTo(long msec) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo((int) msec);
		}
	}

	@Override
	public boolean isPlaying() {
		return status == STATUS_PLAYING;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public int getCachedDuration() {
		if (mediaPlayer == null || status < STATUS_PREPARED || status > STATUS_PAUSED) {
			return 0;
		}
		return Math.max(0, mediaPlayer.getDuration() * bufferPercent / 100 - mediaPlayer.getCurrentPosition());
	}

	@Override
	public Bundle getReportParams() {
		Bundle b = new Bundle();
		b.putString("uuid", stats.uuid);
		b.putString("customerId", stats.liveCustomerInfo.customerId);
		b.putString("liveId", stats.liveInfo.liveId);
		return b;
	}

	/**
	 * In this stub the cache and delay settings are only kept in fields, and nothing reads them,
	 * since android.media.MediaPlayer takes no such settings; buffering follows MediaPlayer's own
	 * policy.
	 */
	@Override
	public void setCacheWatermark(int high, int low) {
		cacheHigh = high;
		cacheLow = low;
	}

	@Override
	public void setCachePreSize(int size) {
		cachePreSize = size;
	}

	@Override
	public void setMaxDelayTime(int time) {
		maxDelayTime = time;
	}

	@Override
	public void setCacheMaxSize(int size) {
		cacheMaxSize = size;
	}

	/** The stand-in has no recorder of the played stream. */
	@Override
	public int startRecordStreamer(String rtmpUrl, String streamName) {
		return -1;
	}

	@Override
	public int stopRecordStreamer() {
		return -1;
	}

	private void report(String action) {
		stats.action = action;
		if (mediaPlayer != null) {
			stats.statsEntity.progress = mediaPlayer.getCurrentPosition();
		}
		stats.reportPlayEvent();
	}

	private void event(int event, Bundle bundle) {
		if (listener != null) {
			listener.videoState(event, bundle);
		}
	}

	private static Bundle code(int statusCode) {
		Bundle b = new Bundle();
		b.putInt("status_code", statusCode);
		return b;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		status = STATUS_PREPARED;
		stats.statsEntity.joint = (int) (System.currentTimeMillis() - startTime);
		report("init");
		event(208, new Bundle());
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Bundle b = new Bundle();
		b.putInt("width", width);
		b.putInt("height", height);
		event(210, b);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				event(206, code(500004));
				return true;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				event(206, code(500005));
				return true;
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				event(206, code(500006));
				return true;
		}
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		status = STATUS_ERROR;
		Bundle b = code(what);
		stats.reportError(b);
		event(205, b);
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		status = STATUS_COMPLETED;
		report("end");
		event(202, new Bundle());
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercent = percent;
	}
}
