/*
 * Gives CameraView the setter names the recorder layer calls, mostly forwarding one call each. It
 * also adapts EncoderStateListener and RenderStateListener onto the base's callback types. The
 * bitrate is buffered: before prepare, setVideoBitrate only stores it; prepare applies it once the
 * stream has started; after that, every change goes straight to setVideoSource.
 */
package com.le.render.view;

import android.content.Context;

import com.le.camera.CameraView;
import com.le.capture.preview.FrameListener;
import com.le.encoder.EncoderListener;
import com.le.encoder.EncoderStateListener;
import com.le.filter.gles.FilterStyle;
import com.le.render.RenderStateListener;
import com.le.video.CameraListener;

/**
 * The camera preview view (CameraView) under the calls of the recorder layer. Settings made before
 * prepare() are kept and handed to the renderer that prepare() creates.
 */
public class CameraGLSurfaceView extends CameraView implements FrameListener {
	/**
	 * Passed to startLiveStream by prepare; empty if it was never set.
	 */
	private String label = "";
	private int videoBitrate;
	private boolean prepared;

	public CameraGLSurfaceView(Context context) {
		super(context);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void addWhiteListDevice(String device) {
		initEncoder(device);
	}

	/** Creates the renderer and lets it draw. */
	public void prepare() {
		startLiveStream(label);
		// Flipped before setVideoSource, so later setVideoBitrate calls apply at once. If no
		// bitrate was ever set, 0 is applied.
		prepared = true;
		setVideoSource(videoBitrate);
		pauseRenderer();
	}

	public void setRenderListener(RenderListener listener) {
		setFrameListener(listener);
	}

	public void setVideoBitrate(int bitrate) {
		videoBitrate = bitrate;
		if (prepared) {
			setVideoSource(bitrate);
		}
	}

	@Override
	public void setMode(int mode) {
		// The mode is taken as a bitrate, matching what CameraSource says the mode carries.
		setVideoBitrate(mode);
	}

	public void setEncoderListener(final EncoderStateListener listener) {
		setEncoderCallback(new EncoderListener() {
			@Override
			public void onEncoderStatus(int status) {
				// Codes are passed on unchanged.
				listener.onEncoderState(status);
			}
		});
	}

	public void setRenderErrorListener(final RenderStateListener listener) {
		setCameraListener(new CameraListener() {
			@Override
			public void onCameraEvent(int event) {
				// Camera events are forwarded unchanged as render states.
				listener.onRenderState(event);
			}
		});
	}

	public void setPreviewRotation(int rotation) {
		setRotation(rotation);
	}

	public void setVideoSize(int width, int height) {
		setProfileSize(width, height);
	}

	public void setFilterStyle(FilterStyle style) {
		setFilter(style);
	}

	public void setBeautyLevel(int level) {
		setEffect(level);
	}

	public void setMirror(boolean mirror) {
		setRecordingPaused(mirror);
	}

	public void stopEncoder() {
		stopRecording();
	}

	/** The camera is let go by stopPreview, which switchCamera calls next. */
	public void detachCamera() {
	}
}
