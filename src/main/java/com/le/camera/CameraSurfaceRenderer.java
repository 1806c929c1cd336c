/*
 * Draws each camera preview frame from an external texture into offscreen framebuffers, optionally
 * through a color filter, then copies the result mirrored into a texture for the encoder and draws
 * it to the GLSurfaceView with insets computed from the aspect ratios. onSurfaceCreated builds the
 * textures, framebuffers and programs and hands the camera a SurfaceTexture, and onSurfaceChanged
 * records the view size. onDrawFrame runs the per-frame pipeline and drives the recording state
 * machine, and release tears the GL objects down. Setters only store fields that the next
 * onDrawFrame reads. Nothing is drawn until a record has been requested and a preview size set.
 */
package com.le.camera;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.le.encoder.EncodeConfig;
import com.le.encoder.EncoderUtils;
import com.le.encoder.MovieEncoderBase;
import com.le.encoder.sw.X264Encoder;
import com.le.filter.gles.FilterBridge;
import com.le.filter.gles.FilterStyle;
import com.le.filter.gles.FilterStyleNames;
import com.le.utils.common.DeviceInfo;
import com.le.utils.common.FrameTiming;
import com.le.utils.common.LogUtils;
import com.le.utils.gles.EglObject;
import com.le.utils.gles.FrameRenderer;
import com.le.utils.gles.GlUtils;
import com.le.utils.gles.ProgramType;
import com.le.utils.gles.TextureProgram;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer object for the GLSurfaceView.
 */
public final class CameraSurfaceRenderer implements GLSurfaceView.Renderer {

	private CameraView mCameraHandler;
	private SurfaceTexture mCameraTexture;
	/**
	 * Per-frame SurfaceTexture transform, with the aspect crop applied on top of it in
	 * onDrawFrame.
	 */
	private final float[] mTexOrientation = new float[16];
	private final float[] mTexRotation = new float[16];

	/**
	 * GL name of the camera's external texture; -1 until onSurfaceCreated.
	 */
	private int mTextureId;
	/**
	 * Each texture is outputWidth x outputHeight and backs the framebuffer beside it. The input
	 * texture holds the unfiltered frame when a filter runs, the filter texture holds the frame
	 * that goes to screen and encoder, and the blit texture holds the mirrored copy handed to the
	 * encoder.
	 */
	private int mInputFramebuffer;
	private int mInputTexture;
	private int mFilterFramebuffer;
	private int mFilterTexture;
	private int mBlitTexture;
	private int mBlitFramebuffer;
	private FrameRenderer mCameraFilter;

	private FrameRenderer mCopyProgram;

	private FrameRenderer mScreenProgram;

	private int viewportWidth;
	private int viewportHeight;

	private String mCachePath;

	private int outputWidth;
	private int outputHeight;

	// --- color filter stuff ---
	private String filterKey;
	private float filterMix;
	private String filterKey2;

	private int bitRate;

	private MovieEncoderBase encoder;
	private FileOutputStream outputStream;
	private File outputFile;
	private FileOutputStream fileOutput;
	private SurfaceTexture encoderInputTexture;
	private boolean recordRequested;

	private boolean compatMode;
	private boolean previewSizeChanged;
	private int previewWidth;
	private int previewHeight;

	private boolean paused;
	private boolean viewportDirty;
	private boolean recording;

	/**
	 * -1 before the first surface, 0 starts a new encoder session on the next frame, 1 is
	 * recording, 2 resumes with a new EGL context; any other value while recording makes
	 * onDrawFrame throw.
	 */
	private int recordState;

	private float mZoomLevel;

	private boolean mirrorHorizontal;
	private boolean mirrorVertical;
	private float[] mirrorMatrix;

	private int rotation;
	private boolean sessionActive;
	private float[] rotationMatrix;
	private int filterIntensity;
	private Object lock;

	private FilterBridge filterBridge;

	private boolean deviceNeedsWorkaround;

	/**
	 * Last status from a draw call; while non-zero, onDrawFrame only latches the camera image
	 * until onSurfaceCreated resets it.
	 */
	private int cameraError;

	private int lastStatus;

	private RenderState rangeState;

	/**
	 * Constructs CameraSurfaceRenderer.
	 * <p>
	 * 
	 * @param recorder
	 *            Encoder object.
	 */
	public CameraSurfaceRenderer(CameraView cameraHandler, String cachePath,
			MovieEncoderBase recorder, boolean flag) {
		mCachePath = cachePath;
		mCameraHandler = cameraHandler;

		encoder = recorder;
		outputFile = null;
		outputStream = null;
		fileOutput = null;
		recordRequested = false;
		mTextureId = -1;

		compatMode = flag;

		recordState = -1;
		recording = false;
		sessionActive = false;

		lastStatus = -1;
		previewSizeChanged = false;
		previewWidth = -1;
		previewHeight = -1;

		viewportDirty = false;

		// Default size until setOutputSize. The offscreen textures take the size current when the
		// surface is created, so a later change reaches them only with a new surface.
		outputWidth = 480;
		outputHeight = 480;

		bitRate = 1000000;

		filterKey = FilterStyleNames.getFilterName(FilterStyle.DEFAULT);
		filterMix = 1.0F;
		filterKey2 = null;

		rotationMatrix = new float[16];
		mirrorMatrix = new float[16];
		Matrix.setIdentityM(rotationMatrix, 0);

		mirrorHorizontal = false;
		mirrorVertical = false;
		updateMirrorMatrix();

		filterIntensity = 0;
		lock = new Object();

		filterBridge = null;
		deviceNeedsWorkaround = false;

		paused = false;
		mZoomLevel = 1.0F;
		cameraError = 0;
		rangeState = new RenderState(this, (byte) 0);
	}

	private synchronized void setPaused(boolean flag) {
		paused = flag;
	}

	/**
	 * Rebuilds from identity so repeated calls do not accumulate; a set flag flips that axis by
	 * scaling it by -1.
	 */
	private void updateMirrorMatrix() {
		Matrix.setIdentityM(mirrorMatrix, 0);
		Matrix.scaleM(mirrorMatrix, 0, mirrorHorizontal ? -1 : 1,
				!mirrorVertical ? 1 : -1, 1.0F);
	}

	private synchronized boolean isPaused() {
		return paused;
	}

	/**
	 * Frees every GL object and both SurfaceTextures, then wakes a thread blocked in awaitRelease;
	 * the notify only reaches a thread that is already waiting.
	 */
	public final void release() {
		synchronized (lock) {
			GlUtils.deleteTexture(mInputTexture);
			GlUtils.deleteFramebuffer(mInputFramebuffer);
			if (mCopyProgram != null) {
				mCopyProgram.release(true);
				mCopyProgram = null;
			}
			GlUtils.deleteTexture(mBlitTexture);
			GlUtils.deleteFramebuffer(mBlitFramebuffer);
			if (encoderInputTexture != null) {
				encoderInputTexture.release();
				encoderInputTexture = null;
			}

			GlUtils.deleteTexture(mFilterTexture);
			GlUtils.deleteFramebuffer(mFilterFramebuffer);
			GlUtils.deleteTexture(mTextureId);
			if (mCameraTexture != null) {
				LogUtils.debug("CameraSurfaceRenderer",
						"renderer pausing -- releasing SurfaceTexture");
				mCameraTexture.release();
				mCameraTexture = null;
			}

			if (mCameraFilter != null) {
				mCameraFilter.release(false);
				mCameraFilter = null;
			}

			// Reset so onDrawFrame skips drawing until setPreviewSize is called again.
			previewWidth = -1;
			previewHeight = -1;
			if (filterBridge != null) {
				filterBridge.release();
				filterBridge = null;
			}

			LogUtils.info("CameraSurfaceRenderer",
					"CameraGL released");

			lock.notify();
		}
	}

	/**
	 * Post-multiplies a rotation of i degrees about the texture centre (0.5, 0.5) onto the current
	 * matrix rather than replacing it.
	 */
	public final void setRotation(int i) {
		rotation = i;
		Matrix.translateM(rotationMatrix, 0, 0.5F, 0.5F, 0.0F);
		Matrix.rotateM(rotationMatrix, 0, i, 0.0F, 0.0F, 1.0F);
		Matrix.translateM(rotationMatrix, 0, -0.5F, -0.5F, 0.0F);
	}

	public final void setOutputSize(int width, int height) {
		outputWidth = width;
		outputHeight = height;
	}

	public final void setFilter(FilterStyle filter) {
		filterKey = FilterStyleNames.getFilterName(filter);
	}

	public final void setOutputStream(FileOutputStream outputStream) {
		outputFile = null;
		fileOutput = outputStream;
		this.outputStream = null;
	}

	/**
	 * Only a change of value acts. Turning recording off shuts the encoder down, blocking until
	 * its thread ends, and sets recordState to 0 so the next recording starts fresh.
	 */
	public final void setRecording(boolean flag) {
		if (recording != flag) {
			recording = flag;
			if (!recording) {
				encoder.shutdown();
				recordState = 0;
			}
		}
	}

	/**
	 * Waits up to one second for release() to signal the lock.
	 */
	public final void awaitRelease() {
		synchronized (lock) {
			try {
				lock.wait(1000L);
			} catch (InterruptedException interruptedexception) {
				interruptedexception.printStackTrace();
			}

			return;
		}
	}

	public final void setBitrate(int rate) {
		bitRate = rate;
	}

	/**
	 * Records the size of the incoming camera preview frames.
	 */
	public final void setPreviewSize(int width, int height) {
		LogUtils.debug("CameraSurfaceRenderer", "setCameraPreviewSize: "
				+ width + "x" + height);
		previewWidth = width;
		previewHeight = height;
		previewSizeChanged = true;
	}

	public final void setMirrorHorizontal(boolean flag) {
		mirrorHorizontal = flag;
		updateMirrorMatrix();
	}

	public final void requestRecord() {
		recordRequested = true;
	}

	public final void setFilterIntensity(int intensity) {
		// Clamped to 0..100, so 150 becomes 100 and -5 becomes 0; any non-zero value sends frames
		// through the filter path.
		filterIntensity = Math.min(100, Math.max(0, intensity));

	}

	public final void suspendEncoder() {
		// Acts only with a running encoder on a listed device (set only in compat mode). The flush
		// request makes the next startRecording keep its start time, and onSurfaceCreated later
		// turns recording back on while paused.
		if (encoder.isRunning() && deviceNeedsWorkaround) {
			encoder.setFlushing(true);
			setPaused(true);
			setRecording(false);
		}
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		// Latches the newest camera image into mTextureId; its timestamp is the one passed to the
		// encoder.
		mCameraTexture.updateTexImage();
		long l = mCameraTexture.getTimestamp();

		if (recordRequested && cameraError == 0) {
			long l1 = encoder.getBufferHandle();
			// skip the frame while the native encoder's YUV buffer is busy
			if (EncoderUtils.isNativeReady() && l1 != 0L
					&& X264Encoder.h264_get_yuv_buffer_state(l1) == 0) {
				return;
			}
			if (recording) {
				// State 0 starts the encoder with the current EGL context and a file- or
				// stream-based EncodeConfig. State 1 only feeds frame timing. State 2 hands a
				// still-running encoder this thread's new EGL context after the surface was
				// recreated.
				switch (recordState) {
				case 0:
					LogUtils.debug("CameraSurfaceRenderer",
							"START recording");

					if (outputFile != null) {
						encoder.startRecording(new EncodeConfig(outputFile,
								outputWidth, outputHeight, bitRate,
								EglObject.eglGetCurrentContext()));
					} else {
						encoder.startRecording(new EncodeConfig(fileOutput,
								outputStream, outputWidth, outputHeight,
								bitRate, EglObject.eglGetCurrentContext()));
					}
					recordState = 1;
					break;

				case 1:
					FrameTiming.update(l, System.nanoTime());
					break;

				case 2:
					LogUtils.debug("CameraSurfaceRenderer",
							"RESUME recording");

					encoder.sendEglContext(EglObject.eglGetCurrentContext());

					recordState = 1;
					break;

				default:
					throw new RuntimeException("unknown status " + recordState);
				}
			}

			// Both preview dimensions must be known before anything is drawn.
			if (previewWidth > 0 && previewHeight > 0) {
				if (previewSizeChanged) {
					mCameraFilter.getProgram().setTexSize(previewWidth, previewHeight);

					previewSizeChanged = false;
				}

				// Insets are recomputed only after onSurfaceChanged. Example: a 480x480 output in
				// a 1080x1920 view gives f = 1 and f1 = 0.5625. Compat mode then yields (1.778 -
				// 1) * 0.5 = 0.389, giving setInsets(0, 0, -0.389, -0.389). The other mode gets f2
				// = 1.778 and (1 - 0.5625) / 2 = 0.219, giving setInsets(0.219, 0.219, 0, 0).
				if (viewportDirty) {
					float f;
					float f1;
					if (compatMode) {
						f = (float) outputWidth / (float) outputHeight;
						f1 = (float) viewportWidth / (float) viewportHeight;
						if (f <= f1) {
							f1 = ((f1 / f - 1.0F) * 0.5F);
							mScreenProgram.setInsets(-f1, -f1, 0.0F, 0.0F);
						} else {
							f1 = ((f / f1 - 1.0F) * 0.5F);
							mScreenProgram.setInsets(0.0F, 0.0F, -f1, -f1);
						}
					} else {
						f = (float) outputWidth / (float) outputHeight;
						f1 = (float) viewportWidth / (float) viewportHeight;
						float f2 = f / f1;
						if (f < f1) {
							f1 = (1.0F - f2) / 2.0F;
							mScreenProgram.setInsets(0.0F, 0.0F, f1, f1);
						} else {
							f1 = (1.0F - 1.0F / f2) / 2.0F;
							mScreenProgram.setInsets(f1, f1, 0.0F, 0.0F);
						}
					}
					viewportDirty = false;
				}

				mCameraTexture.getTransformMatrix(mTexOrientation);
				float af[] = mTexOrientation;
				float f3 = (float) previewWidth / (float) previewHeight;
				float f4 = (float) outputWidth / (float) outputHeight;
				// Scales texture coordinates about the centre so the sampled region matches the
				// output aspect. Example: a 1280x720 preview (f3 = 1.778) into 480x480 output (f4
				// = 1) scales x by 0.5625. Only u from 0.219 to 0.781 is sampled, the middle of
				// the width.
				if (f3 != f4) {
					if (f3 < f4) {
						float f11 = f3 / f4;
						Matrix.translateM(af, 0, 0.0F, 0.5F, 0.0F);
						Matrix.scaleM(af, 0, 1.0F, f11, 1.0F);
						Matrix.translateM(af, 0, 0.0F, -0.5F, 0.0F);
					} else {
						float f7 = f4 / f3;
						Matrix.translateM(af, 0, 0.5F, 0.0F, 0.0F);
						Matrix.scaleM(af, 0, f7, 1.0F, 1.0F);
						Matrix.translateM(af, 0, -0.5F, 0.0F, 0.0F);
					}
				}

				// The filter path is skipped only when mix is 1, the key is the default style and
				// intensity is 0. Otherwise the camera is drawn into the input texture and
				// FilterBridge renders from it into the filter framebuffer.
				if (filterMix != 1.0F
						|| !filterKey.equals(FilterStyleNames.getFilterName(FilterStyle.DEFAULT))
						|| filterIntensity != 0) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
							mInputFramebuffer);

					cameraError = mCameraFilter.drawFrame(mTextureId, mTexOrientation, outputWidth,
							outputHeight);
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
							mFilterFramebuffer);

					// Created on the first filtered frame with the output size and the input
					// texture, and kept until release.
					if (filterBridge == null) {
						int flag;
						if (compatMode)
							flag = 1;
						else
							flag = 0;

						filterBridge = new FilterBridge(mCachePath,
								outputWidth, outputHeight, mInputTexture, flag);
					}
					if (compatMode)
						filterBridge.render(filterKey, "", 1.0F,
								mFilterFramebuffer, filterIntensity);
					else {
						// Mix 0 renders only filterKey2 at strength 1, and mix 1 renders only
						// filterKey. Any value in between passes both keys with the mix.
						filterBridge.render(
								filterMix != 0.0F ? filterKey : filterKey2,
								(filterMix == 0.0F || filterMix == 1.0F) ? ""
										: filterKey2,
								filterMix != 0.0F ? filterMix : 1.0F,
								mFilterFramebuffer, filterIntensity);
					}
				} else {
					// Without a filter the camera frame goes straight into the filter texture, so
					// the later steps always read mFilterTexture.
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
							mFilterFramebuffer);
					cameraError = mCameraFilter.drawFrame(mTextureId, mTexOrientation, outputWidth,
							outputHeight);
				}
				int j = mFilterTexture;
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
						mBlitFramebuffer);

				// glFinish blocks until the mirrored copy into the blit texture has completed,
				// before the encoder thread is told to read it.
				cameraError = mCopyProgram.drawTexture(mirrorMatrix, j,
						GlUtils.IDENTITY_MATRIX, outputWidth, outputHeight);
				GLES20.glFinish();

				// The encoder gets the blit texture name as a command, then the frame timestamp
				// with encoderInputTexture's transform matrix.
				encoder.sendCommand(mBlitTexture);
				encoder.submitFrame(encoderInputTexture, l);

				// Framebuffer 0 is the view's surface; the same mirrored filter texture is drawn
				// there at viewport size.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

				cameraError = mScreenProgram.drawTexture(mirrorMatrix, mFilterTexture,
						GlUtils.IDENTITY_MATRIX, viewportWidth, viewportHeight);
				GlUtils.checkGlError("draw finished");

				if (cameraError != 0) {
					mCameraHandler.notifyError(cameraError);
				}
			} else {
				LogUtils.info("CameraSurfaceRenderer",
						"Camera size not set yet!");
			}

		}

	}

	/**
	 * Notifies the renderer thread of the viewport size.
	 */
	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		LogUtils.debug("CameraSurfaceRenderer", "onSurfaceChanged " + width + "x"
				+ height);
		// Marks the insets for recomputation on the next frame.
		viewportDirty = true;
		viewportWidth = width;
		viewportHeight = height;
		mZoomLevel = 1.0F;

	}

	/**
	 * Creates the textures, framebuffers and programs for a new surface.
	 */
	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig eglconfig) {
		LogUtils.debug("CameraSurfaceRenderer", "onSurfaceCreated");
		if (compatMode)
			deviceNeedsWorkaround = EncoderUtils.isDeviceListed();
		String s = gl.glGetString(GL10.GL_RENDERER);
		DeviceInfo.setGpuRenderer(s);
		// Normally recording follows whether the encoder thread survived: still running means
		// resume with the new context (state 2), otherwise start fresh (0). In compat mode after
		// suspendEncoder paused it, recording is forced on, and the state 0 left by setRecording
		// starts a new session.
		if (!compatMode || !isPaused()) {
			recording = encoder.isRunning();
			if (recording)
				recordState = 2;
			else
				recordState = 0;
		} else {
			recording = true;
			setPaused(false);
		}

		// Offscreen textures are allocated at the output size current at this moment.
		mInputTexture = GlUtils.createTexture(outputWidth, outputHeight);
		mInputFramebuffer = GlUtils.createFramebuffer(mInputTexture);
		mCopyProgram = new FrameRenderer(new TextureProgram(
				ProgramType.TEXTURE_2D));

		mBlitTexture = GlUtils.createTexture(outputWidth, outputHeight);
		mBlitFramebuffer = GlUtils.createFramebuffer(mBlitTexture);
		// submitFrame reads its transform matrix from this SurfaceTexture over the blit texture.
		encoderInputTexture = new SurfaceTexture(mBlitTexture);

		mScreenProgram = new FrameRenderer(new TextureProgram(
				ProgramType.TEXTURE_2D));

		mFilterTexture = GlUtils.createTexture(outputWidth, outputHeight);
		mFilterFramebuffer = GlUtils.createFramebuffer(mFilterTexture);

		mCameraFilter = new FrameRenderer(new TextureProgram(
				ProgramType.TEXTURE_EXT));
		mTextureId = mCameraFilter.createTexture();

		// The camera streams into this SurfaceTexture, and onDrawFrame latches from it.
		mCameraTexture = new SurfaceTexture(mTextureId);
		mCameraHandler.setPreviewTexture(mCameraTexture);
		mZoomLevel = 1.0F;
		cameraError = 0;

	}
}
