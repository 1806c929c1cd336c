/*
 * Drives an RTMP push session. init creates the native publisher and wires it to a state handler,
 * a timestamp source and a log forwarder. startPublish begins capture and connects. The state
 * handler reacts to the native callbacks and updates flags shared with startPublish and
 * stopPublish: stopPending, sendingData, firstFrameSent and publishing. Result codes flow to
 * RetryPublisher, which forwards them or schedules retries that call restartPublish. init must run
 * before setRetryPublisher and registerReceiver, and the params and URL must be set before
 * startPublish.
 */
package com.letv.media;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import com.le.capture.preview.FrameListener;
import com.le.share.streaming.TimestampSource;
import com.le.share.streaming.rtmp.PublisherListener;
import com.le.share.streaming.rtmp.RtmpPublisher;
import com.le.utils.common.LeLogUtils;
import com.le.utils.common.LogCallback;
import com.le.utils.gles.EglObject;
import com.letv.statistics.CameraErrorReporter;
import com.letv.recorder.bean.AudioParams;
import com.letv.recorder.bean.CameraParams;
import com.letv.recorder.controller.RecorderContext;
import com.letv.recorder.util.LeLog;

@SuppressWarnings("static-access")
public final class MediaPublisher {
	private AudioParams audioParams;
	CameraParams cameraParams;
	private String url = "";
	RtmpPublisher rtmpPublisher;
	RetryPublisher retryPublisher;
	/**
	 * Receives the native publisher's callbacks and reads and writes this object's package-private
	 * fields.
	 */
	PublisherListener rtmpListener = new RtmpStateHandler(this);
	private Context context;

	private BroadcastReceiverManager receiverManager;
	private Camera camera;
	public FrameListener frameListener;
	private TimestampSource streamingListener = new PublisherTimestampSource(this);
	/**
	 * Set when stopPublish arrives before data is flowing; a later successful connect or start, or
	 * the next startPublish, consumes it.
	 */
	boolean stopPending = false;
	public boolean publishing;
	boolean disconnectAfterStop = false;
	private LogCallback logCallback = new LogForwarder(this);
	private boolean enabledDefault = true;
	private RecorderContext recorderContext = new RecorderContext();
	CameraErrorReporter streamer;
	private boolean recordingFlag = false;
	boolean firstFrameSent = false;
    boolean sendingData = false;

	static {
		System.loadLibrary("filter");
		System.loadLibrary("rtmp");
		EglObject.eglUtilInit();
	}

	public MediaPublisher() {
	}
	public static void prepare() {
	}

	public void init(Activity context) {

		LeLog.d("初始化RTMPPublisher");
		LeLogUtils.setLogCallback(logCallback);

		this.context = context;
		this.rtmpPublisher = new RtmpPublisher();
		this.rtmpPublisher.setEventListener(this.rtmpListener);
		this.rtmpPublisher.setClock(this.streamingListener);
		this.rtmpPublisher.enableDelayPurge();
		this.receiverManager = new BroadcastReceiverManager();

	}

	/**
	 * attach receives the context stored by init, so init has to be called first.
	 */
	public void setRetryPublisher(RetryPublisher retryPublisher) {
		this.retryPublisher = retryPublisher;
		this.retryPublisher.attach(context, this);
	}

	public void setAudioParams(AudioParams audioParams) {
		this.audioParams = audioParams;
	}

	public void setCameraParams(CameraParams cameraParams) {
		this.cameraParams = cameraParams;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void registerReceiver() {
		this.receiverManager.register(context, this);
	}

	public int startPublish(Camera mCamera,
			FrameListener frameListener,
			boolean recordingFlag) {
		if (mCamera != null) {
			boolean stopPendingTmp = false;
			// If the previous stop is still pending, the running session is kept instead of
			// starting a new one: the pending stop is cancelled, success is reported as code 104,
			// and nothing reconnects.
			synchronized (this) {
				if (stopPending == true) {
					retryPublisher.dispatchEvent(104, "第一针数据发送成功");
					LeLog.w("上次推流还没有停止");
					stopPending = false;
					firstFrameSent = true;
					stopPendingTmp = true;
				}
			}
			if (!stopPendingTmp){
				firstFrameSent = false;
				this.camera = mCamera;
				this.recordingFlag = recordingFlag;
				// Each start makes a new reporter, so heartbeats and push states go to the current
				// session's reporter.
				streamer = new CameraErrorReporter(context);
				recorderContext.isUseLanscape();
				streamer.startReport(url, cameraParams, recordingFlag);
				stopPending = false;
				this.frameListener = frameListener;
				LeLog.d("配置推流参数,是否开启音量调节:"
						+ this.audioParams.isEnableVolumeGain());
				this.rtmpPublisher.setLogEnabled(this.audioParams
						.isEnableVolumeGain());
				LeLog.d("开启每一帧时间统计方案");
				this.rtmpPublisher.resetTransportState();
				this.rtmpPublisher.startCapture(context,
						mCamera, this.frameListener,
						this.cameraParams.getVideoBitrate());
				this.publishing = true;
				LeLog.d("开始连接RTMP——Connect");
				// The result arrives in RtmpStateHandler.onRtmpConnected, which starts streaming
				// on success.
				this.rtmpPublisher.connect(this.url);
			}
		} else {
			// Code 102 reaches the listener unchanged unless a retry is in progress.
			LeLog.e("publish,mCamera = null:没有摄像头权限或者摄像头无法打开，不允许推流。", null);
			retryPublisher
					.dispatchEvent(
							102,
							"没有摄像头权限或者摄像头无法打开，不允许推流。");
		}
		// Returns 0 whatever the outcome; failures are reported only through dispatchEvent.
		return 0;
	}

	public void setVolumeGain(float gain) {

		this.audioParams.setVolumeGain(gain);
		LeLog.d("音量调节为:" + gain);
		// setThrottle receives the value read back from audioParams after it has been stored, not
		// the raw argument.
		this.rtmpPublisher.setThrottle(this.audioParams.getVolumeGain());

	}

	public void stopPublish(boolean disconnect) {
		// 取消当前定时器任务
		if (retryPublisher != null && disconnect)
			retryPublisher.cancelRetry();
		if (this.publishing) {
			this.publishing = false;
			// Once data flows, stopStreaming leads to onRtmpStopped and then to a disconnect.
			// Before that, the stop is deferred through stopPending, and onRtmpConnected or
			// onRtmpStarted tears the session down.
			if (sendingData) {
				LeLog.d("停止发送数据");
				// Saved so that the deferred stopReport calls in the handler use the same
				// disconnect choice.
				this.disconnectAfterStop = disconnect;
				this.streamer.stopReport(disconnect);
				this.rtmpPublisher.stopStreaming();
			} else {
				synchronized (this) {
					stopPending = true;
				}
			}
		}
	}


	public void destroy() {
		this.receiverManager.unregister();
		// If a retry timer is running, this cancels it and reports code 102.
		retryPublisher.onEnterBackground();
	}


	/**
	 * Replays the last start with the same camera, frame listener and recording flag; RetryTask
	 * calls this after the network returns.
	 */
	public void restartPublish() {
		
		this.startPublish(this.camera, this.frameListener,
				this.recordingFlag);
		
	}

    public String getUrl() {
        return this.url;
    }

    public CameraParams getCameraParams() {
        return this.cameraParams;
    }

    public AudioParams getAudioParams() {
        return this.audioParams;
    }

    public int getBufferSize() {
        // The value reported as buffer size is the native transport state.
        return this.rtmpPublisher.getTransportState();
    }

    public boolean isPublishing() {
        return publishing;
    }
    public RecorderContext getRecorderContext() {
    	return recorderContext;
    }
}
