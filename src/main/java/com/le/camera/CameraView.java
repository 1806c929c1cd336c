/*
 * A GLSurfaceView that renders the camera through a CameraSurfaceRenderer and drives recording and
 * live streaming with a TextureMovieEncoder owned by each view. startLiveStream must run first: it
 * creates the handler and the renderer, and every setter that forwards to renderer depends on it.
 * Camera frames trigger requestRender through onFrameAvailable because the render mode is
 * when-dirty. Callbacks from the GL thread and the encoder are posted to CameraHandler with codes
 * 0, 1 and 6. startPreview resumes the GL thread once both sizes are set, and stopPreview pauses
 * it and releases the renderer on the GL thread.
 */
package com.le.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.le.audio.CameraSource;
import com.le.encoder.EncoderListener;
import com.le.encoder.EncoderUtils;
import com.le.encoder.BaseMovieEncoder;
import com.le.encoder.video.TextureMovieEncoder;
import com.le.filter.gles.FilterStyle;
import com.le.utils.common.EventListener;
import com.le.utils.common.LogUtil;
import com.le.utils.gles.EglObject;
import com.le.video.CameraListener;

import java.io.FileOutputStream;

public class CameraView extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener, CameraSource,
		SurfaceCreatedListener, EncoderListener {
	SurfaceCreatedListener frameListener;
	/**
	 * These package-private listener fields are read by CameraHandler when it delivers messages.
	 */
	EncoderListener encoderCallback = null;
	private Camera camera;
	private EglObject eglContext = null;
	EventListener eventListener = null;
	private boolean paused = false;
	private int rotation;
	private String streamUrl;
	private CameraHandler handler = null;
	private int profileWidth;
	private int profileHeight;
	private int previewWidth;
	private int previewHeight;
	CameraSurfaceRenderer renderer = null;
	private BaseMovieEncoder encoderSession = new TextureMovieEncoder();
	private boolean previewing;

	private boolean started = false;
	private boolean liveMode = false;
	CameraListener cameraListener = null;

	public CameraView(Context paramContext) {
		super(paramContext);
		// This clears the static device-model list, so initEncoder calls must come after a
		// CameraView is created.
		EncoderUtils.clearDeviceModels();
	}

	public static void initEncoder(String paramString) {
		EncoderUtils.addDeviceModel(paramString);
	}

	public static void releaseEncoder() {
		EncoderUtils.clearNativeReady();
	}

	@Override
	public final void onEncoderStatus(int paramInt) {
		// Before startLiveStream there is no handler, so status, surface and error notices are
		// dropped.
		if (this.handler != null)
			this.handler.sendMessage(this.handler.obtainMessage(0, Integer.valueOf(paramInt)));
	}

	@Override
	public final void onSurfaceCreated(SurfaceTexture surfaceTexture) {
		this.eglContext = EglObject.eglGetCurrentContext();
		if (this.handler != null) {
			this.handler.sendMessage(this.handler.obtainMessage(1, surfaceTexture));
		}
	}

	public final long getTimestamp() {
		return this.encoderSession.getTimestamp();
	}

	public final void notifyError(int paramInt) {
		if (this.handler != null)
			this.handler.sendMessage(this.handler.obtainMessage(6, Integer.valueOf(paramInt)));
	}

	public final void pauseRenderer() {
		this.renderer.requestRecord();
	}

	public final void resumeRenderer() {
		this.renderer.suspendEncoder();
	}

	public final void setCameraListener(CameraListener paramListener) {
		this.cameraListener = paramListener;
	}

	public final void setEffect(int paramInt) {
		this.renderer.setFilterIntensity(paramInt);
	}

	public final void setEncoderCallback(EncoderListener paramListener) {
		this.encoderCallback = paramListener;
		// Registers this view with the encoder session, so status flows from encoderSession to
		// onEncoderStatus, then through the handler to encoderCallback.
		this.encoderSession.addListener(this);
	}

	public final void setFilter(FilterStyle paramFilterStyle) {
		this.renderer.setFilter(paramFilterStyle);
	}

	public final void setFrameListener(SurfaceCreatedListener paramListener) {
		this.frameListener = paramListener;
	}

	public final void setPreviewSize(int paramInt1, int paramInt2) {
		this.previewWidth = paramInt1;
		this.previewHeight = paramInt2;
		this.renderer.setPreviewSize(this.previewWidth, this.previewHeight);
	}

	public final void setProfileSize(int paramInt1, int paramInt2) {
		// round the width to the nearest multiple of 16
		int i = (paramInt1 + 8 >> 4 << 4);
		this.profileWidth = i;
		this.profileHeight = paramInt2;
		this.renderer.setOutputSize(this.profileWidth, this.profileHeight);
	}

	public final void setRecordingPaused(boolean paramBoolean) {
		// Runs on the GL thread through queueEvent, where MuteRunnable passes the flag to the
		// renderer.
		queueEvent(new MuteRunnable(this, paramBoolean));
	}

	public final void setRotation(int paramInt) {
		this.rotation = paramInt;
		this.renderer.setRotation(this.rotation);
	}

	@Override
	public final void setVideoSource(int paramInt) {
		this.renderer.setBitrate(paramInt);
	}

	public final void startLiveStream(String paramString) {
		// GLSurfaceView needs the GLES version set before setRenderer and accepts setRenderer only
		// once, so startLiveStream can succeed only once per view.
		setEGLContextClientVersion(2);
		this.liveMode = true;
		this.handler = new CameraHandler(this);
		LogUtil.info("CameraGLView", "mIsVideoLive " + this.liveMode);
		this.previewing = false;
		this.streamUrl = paramString;
		this.renderer = new CameraSurfaceRenderer(this, this.streamUrl, this.encoderSession, this.liveMode);
		setRenderer(this.renderer);
		// Frames are drawn only on requestRender, which onFrameAvailable issues for each camera
		// frame.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public final void startRecording(FileOutputStream paramFileOutputStream) {
		LogUtil.info("CameraGLView", "startRecord");
		this.renderer.setOutputStream(paramFileOutputStream);
		this.renderer.setRecording(true);
	}

	public final void startPreview(Camera paramCamera) throws Exception {
		// Both sizes must be non-zero before preview starts; a second call while previewing is
		// only logged.
		if (this.previewing) {
			LogUtil.error("CameraGLView", "preview already started");
		} else {
			LogUtil.info("CameraGLView", "startPreview");
			if ((this.profileWidth == 0) || (this.profileHeight == 0))
				throw new Exception("Profile size must be set before startPreview!");
			if ((this.previewWidth == 0) || (this.previewHeight == 0))
				throw new Exception("Camera preview size must be set before startPreview!");
			this.camera = paramCamera;

			// onResume restarts the GL render thread; the Camera is only stored here, and
			// stopPreview later stops it.
			onResume();

			this.previewing = true;
		}
	}

	public final void stopPreview() {
		if (!this.previewing) {
			LogUtil.error("CameraGLView", "cameraGLview stopPreview ->>> preview already stopped");
		} else {
			LogUtil.info("CameraGLView", "cameraGLview stopPreview start");
			onPause();
			LogUtil.info("CameraGLView", "cameraGLview stopPreview ->>> onPause");
			if (this.camera == null) {
				LogUtil.info("CameraGLView", "cameraGLview stopPreview ->>> mCamera null!!");
			} else {
				LogUtil.info("CameraGLView", "cameraGLview stopPreview ->>> mCamera not null");
				this.camera.stopPreview();
				LogUtil.info("CameraGLView", "cameraGLview stopPreview ->>> mCamera.stopPreview");
			}

			this.renderer.requestRecord();
			LogUtil.info("CameraGLView", "cameraGLview stopPreview ->>> setCameraState");

			// The release runs on the GL thread behind any pending events; awaitRelease is then
			// called on this thread before previewing is cleared.
			queueEvent(new StopPreviewRunnable(this));
			this.renderer.awaitRelease();

			LogUtil.info("CameraGLView", "cameraGLview stopPreview ->>> renderer pausing");
			this.previewing = false;
		}
	}

	@Override
	public final void stopRecording() {
		LogUtil.info("CameraGLView", "stopRecord");
		this.renderer.setRecording(false);
	}

	/** Called by the renderer with the camera texture it made on the GL thread. */
	final void setPreviewTexture(SurfaceTexture surfaceTexture) {
		// Registering this view as the frame listener is what drives onFrameAvailable and so
		// requestRender.
		surfaceTexture.setOnFrameAvailableListener(this);
		onSurfaceCreated(surfaceTexture);
	}

	@Override
	public void onFrameAvailable(SurfaceTexture paramSurfaceTexture) {
		requestRender();
	}
}
