/*
 * Singleton front end for a live-stream push that wires a MediaPublisher engine, a RetryPublisher
 * that dispatches listener events, and a VideoRecordDevice for the camera. initPublisher must run
 * before setPublishListener and publish, which use the dispatcher and camera device it creates.
 * Camera errors reach PublisherErrorHandler, which stops the push through doStopPublish. release
 * tears everything down and clears the singleton.
 */
package com.letv.recorder.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.letv.media.CameraRecordDevice;
import com.letv.media.MediaPublisher;
import com.letv.media.RetryPublisher;
import com.letv.recorder.bean.AudioParams;
import com.letv.recorder.bean.CameraParams;
import com.letv.recorder.callback.LetvRecorderCallback;
import com.letv.recorder.callback.PublishListener;
import com.letv.recorder.util.ClockTicker;
import com.letv.recorder.util.LeLog;
import com.letv.recorder.util.LogTarget;
import com.letv.recorder.util.SystemUtils;
import com.letv.statistics.CameraErrorReporter;
import com.letv.sdk.request.live.LiveActivityManager;

public class Publisher {
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built instance.
	 */
	protected static volatile Publisher instance;
	/**
	 * Static and reset to true each time a new instance is created; it picks the log line in
	 * initPublisher and is passed to startPublish.
	 */
	protected static boolean mobileMode = true;
	protected Context context;
	ErrorListener errorListener = new PublisherErrorHandler(this);
	private MediaPublisher mediaEngine = new MediaPublisher();
	private VideoRecordDevice videoRecordDevice;

	RetryPublisher listenerDispatcher;

	protected Publisher() {
	}

	/**
	 * Logs and does nothing when the engine is not publishing; closePreview is true from
	 * stopPublish and false from the error handler.
	 */
	final void doStopPublish(boolean closePreview) {
		if (!isRecording()) {
			LeLog.e("stopPublish,想要停止推流,但是发现之前没有推过流", null);
		} else {
			LeLog.d("stopPublish:停止推流");
			mediaEngine.stopPublish(closePreview);
		}
	}

	/**
	 * Creates the instance lazily, and after release() has cleared it, builds a fresh Publisher on
	 * the next call.
	 */
	public static synchronized Publisher getInstance() {
		if (instance == null) {
			synchronized (Publisher.class) {
				if (instance == null) {
					instance = new Publisher();
					mobileMode = true;
				}
			}
		}
		return instance;
	}
	final void startEngine() {
		mediaEngine.registerReceiver();
	}
	final void stopEngine() {
		mediaEngine.destroy();
	}

	public AudioParams getAudioParams() {
		return mediaEngine.getAudioParams();
	}

	public CameraParams getCameraParams() {
		return mediaEngine.getCameraParams();
	}

	public Context getContext() {
		return context;
	}

	public RecorderContext getRecorderContext() {
		return mediaEngine.getRecorderContext();
	}

	public int getStreamingDelay() {
		return mediaEngine.getBufferSize();
	}

	public final VideoRecordDevice getVideoRecordDevice() {
		return videoRecordDevice;
	}

	public void initPublisher(Activity context) {
		SystemUtils.setContext(context);
		LeLog.init(context);
		LeLog.d("---------------------***********************初始化Publisher,开启一次推流动作***********************-------------------------");
		if (mobileMode)
			LeLog.d("当前业务类型:示例云标移动直播");
		else
			LeLog.d("当前业务类型:示例云标准直播");

		mediaEngine.init(context);
		listenerDispatcher = new RetryPublisher();
		mediaEngine.setRetryPublisher(listenerDispatcher);

		// A device that is already previewing is kept, so a repeated initPublisher call builds no
		// second camera. Otherwise camera params are set first, because the VideoRecordDevice
		// constructor reads them from this publisher.
		if ((getVideoRecordDevice() != null)
				&& (getVideoRecordDevice().isRecording())) {
			LeLog.i(
					LogTarget.KLogConsoleFile,
					"Publisher",
					"initPublisher方法被调用了两次。不能重复创建视频");
		} else {
			setCameraParams(new CameraParams());
			videoRecordDevice = new VideoRecordDevice(context, this);
			getVideoRecordDevice().setErrorListener(errorListener);
		}

		// Audio params are reset on every call, even when the camera device was kept;
		// focus-on-touch then applies to whichever camera params are current.
		setAudioParams(new AudioParams());
		getCameraParams().setFocusOnTouch(true);
		ClockTicker.getInstance().start();
	}

	/**
	 * Returns false after release, when the engine has been set to null.
	 */
	public boolean isRecording() {
		return mediaEngine != null ? mediaEngine.isPublishing() : false;
	}

	/**
	 * Returns -1 without starting anything when the URL is null or empty, else starts the push and
	 * returns 0. The preview surface passed on stays null until bindingGLView has run.
	 */
	public int publish() {
		if (TextUtils.isEmpty(mediaEngine.getUrl())) {
			LeLog.e("publish,想要推流,但是发现推流地址为NUll", null);
			return -1;
		}

		LeLog.d("publish,是否横屏推流:" + getRecorderContext().isUseLanscape());
		LeLog.d("publish,推流使用码率:" + getCameraParams().getVideoBitrate());
		LeLog.d("publish,推流使用分辨率视频分辨率:" + getCameraParams().getWidth() + "*"
				+ getCameraParams().getHeight());
		LeLog.d("publish,最后推流地址:" + mediaEngine.getUrl());
		mediaEngine.startPublish(
				getVideoRecordDevice().getCamera(),
				getVideoRecordDevice().getPreviewSurface(),
				mobileMode);

		return 0;
	}

	/**
	 * The singleton and engine are cleared last. After this, only isRecording copes with the null
	 * engine, and getInstance must be called again for a new Publisher.
	 */
	public void release() {
		LiveActivityManager.getInstance().release();
		ClockTicker.getInstance().stop();

		MediaPublisher.prepare();
		if(getVideoRecordDevice()!=null){
			getVideoRecordDevice().release();
		}
		videoRecordDevice=null;
		LeLog.d("---------------------***********************销毁Publisher,结束一次推流动作***********************-------------------------");
		LeLog.release();
		mediaEngine = null;
		instance = null;

	}

	public String sendLogFile(LetvRecorderCallback callback) {
		return CameraErrorReporter.sendLogFile(callback);
	}

	public void setAudioParams(AudioParams params) {
		mediaEngine.setAudioParams(params);
	};

	public void setCameraParams(CameraParams cameraParams) {
		mediaEngine.setCameraParams(cameraParams);
	}


	/**
	 * Needs initPublisher first, since listenerDispatcher is created there; the same listener also
	 * goes to LiveActivityManager.
	 */
	public void setPublishListener(PublishListener publishListener) {
		LeLog.d("设置推流监听器");
		listenerDispatcher.setPublishListener(publishListener);
		LiveActivityManager.getInstance().setPublishListener(publishListener);
	}

	public void setUrl(String url) {
		LeLog.d("设置推流地址,当前推流地址是:" + url);
		mediaEngine.setUrl(url);
	}

	public void setVolumeGain(float volumeGain) {
		LeLog.d("设置音量:" + volumeGain);
		mediaEngine.setVolumeGain(volumeGain);
	}

	public void stopPublish() {
		doStopPublish(true);
	}
}
