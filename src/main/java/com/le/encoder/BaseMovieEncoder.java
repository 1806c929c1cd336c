/*
 * Maps MovieEncoderBase's hooks onto abstract methods under the encoder's names, each override
 * final. prepareEncoder resets timing, runs the subclass prepare, then copies encoderCore and
 * x264Handle into frameWriter and bufferHandle. releaseResources clears both after the subclass
 * releases. The last video pts is kept for getTimestamp.
 */
package com.le.encoder;

import com.le.audio.AudioConfig;
import com.le.audio.AudioFormatSpec;
import com.le.encoder.video.MediaEncoderCore;
import com.le.utils.gles.EglObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * MovieEncoderBase as the texture encoder is written against: its hooks under the encoder's names,
 * the encoder core and x264 handle handed back to the base after prepare.
 */
public abstract class BaseMovieEncoder extends MovieEncoderBase {
	/** Told when an encoder core was made. */
	public interface Callback {
		void onEncoderCreated(BaseMovieEncoder encoder);
	}

	protected MediaEncoderCore encoderCore;
	/**
	 * 0 means no handle. The subclass sets it during prepare, and it is zeroed on release.
	 */
	protected long x264Handle;
	protected EncodeConfig encodeConfig;
	/**
	 * -1 means no frame has been seen since the last prepare.
	 */
	protected long startTimestamp = -1L;
	protected boolean paused;
	protected boolean waitForStart;
	protected Callback encoderListener;
	/**
	 * In microseconds, written only by onVideoFrame.
	 */
	private long presentationTimeUs;

	protected abstract void prepareEncoder(EglObject eglContext, int width, int height, int bitRate, AudioConfig cfg,
			File outputFile, FileOutputStream videoStream, FileOutputStream audioStream);

	protected abstract void handleFrameAvailable(float[] texMatrix, long pts);

	protected abstract void setTextureId(int textureId);

	protected abstract void handleUpdateSharedContext(EglObject eglContext);

	protected abstract void onStopRecording();

	protected abstract void releaseEncoder();

	@Override
	protected final void prepareEncoder(EglObject eglContext, int width, int height, int bitRate,
			AudioFormatSpec spec, File outputFile, FileOutputStream videoStream, FileOutputStream audioStream) {
		encodeConfig = config;
		startTimestamp = -1L;
		// The upcast to AudioConfig selects the abstract overload instead of recursing into this
		// final method.
		prepareEncoder(eglContext, width, height, bitRate, (AudioConfig) spec, outputFile, videoStream, audioStream);
		// Must follow the subclass prepare, which is what fills encoderCore and x264Handle.
		frameWriter = encoderCore;
		bufferHandle = x264Handle;
	}

	@Override
	protected final void encodeFrame(float[] texMatrix, long timestamp) {
		handleFrameAvailable(texMatrix, timestamp);
	}

	@Override
	protected final void handleCommand(int command) {
		// The base's int command is passed on as the texture id.
		setTextureId(command);
	}

	@Override
	protected final void handleEglContext(EglObject eglContext) {
		handleUpdateSharedContext(eglContext);
	}

	@Override
	protected final void onFlush() {
		onStopRecording();
	}

	@Override
	protected final void releaseResources() {
		releaseEncoder();
		encoderCore = null;
		// Zeroed so that a later prepare which makes no new handle does not hand the released one
		// back to the base.
		x264Handle = 0L;
	}

	protected final long getPresentationTimeUs() {
		return presentationTimeUs;
	}

	/** A frame went into the encoder with this pts (ms from the first frame). */
	protected final void onVideoFrame(long ptsMs) {
		// Milliseconds to microseconds: 40 ms is stored as 40000 µs.
		presentationTimeUs = ptsMs * 1000L;
	}

	public final long getTimestamp() {
		// Exactly the last ptsMs passed to onVideoFrame, since it was stored as ms × 1000.
		return presentationTimeUs / 1000L;
	}

	/** The encoder core failed while draining. */
	public final void onEncoderError() {
		// Status 1002, the "stopped" code listed in EncoderListener.
		notifyListeners(1002);
	}
}
