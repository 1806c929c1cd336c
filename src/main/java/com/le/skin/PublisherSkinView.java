/*
 * Order matters. The constructor reads orientation and video size from XML attributes into
 * skinParams. initPublish must then be called, with an Activity context, before any control or
 * lifecycle method. It configures the shared Publisher singleton, attaches a new CameraSurfaceView
 * and binds the controls. Publisher callbacks are reposted to the main handler and delivered as
 * Messages. The flash, mirror, mute and filter toggles are tracked here, not read back from the
 * device.
 */
package com.le.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera.CameraInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.le.skin.ui.SkinParams;
import com.letv.recorder.callback.ISurfaceCreatedListener;
import com.letv.recorder.callback.PublishListener;
import com.letv.recorder.controller.CameraSurfaceView;
import com.letv.recorder.controller.Publisher;
import com.letv.recorder.letvrecorderskin.R;

/**
 * The push skin: sets up Publisher with the skin params and the url, shows the camera in a
 * CameraSurfaceView, hands the controls (flash, camera, mirror, volume, filter, zoom) to the video
 * device and passes the publisher's codes on as Messages (what = code, obj = message).
 */
public class PublisherSkinView extends BaseSkinView {
	/**
	 * Its defaults are kept for any attribute missing from XML.
	 */
	private final SkinParams skinParams = new SkinParams();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Publisher publisher;
	private CameraSurfaceView cameraView;
	private boolean flash, mirror, muted;
	private int filter;

	public PublisherSkinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.publisher_skin);
		skinParams.setLanscape(a.getBoolean(R.styleable.publisher_skin_isLanscape, false));
		skinParams.setVideoWidth(a.getInt(R.styleable.publisher_skin_videoWidth, skinParams.getVideoWidth()));
		skinParams.setVideoHeight(a.getInt(R.styleable.publisher_skin_videoHeight, skinParams.getVideoHeight()));
		// The TypedArray must be recycled after use.
		a.recycle();
	}

	public SkinParams getSkinParams() {
		return skinParams;
	}

	public void initPublish(String url) {
		// A singleton, so every skin shares one Publisher.
		publisher = Publisher.getInstance();
		// Throws a ClassCastException if the view's context is not an Activity.
		publisher.initPublisher((Activity) getContext());
		publisher.getCameraParams().setWidth(skinParams.getVideoWidth());
		publisher.getCameraParams().setHeight(skinParams.getVideoHeight());
		publisher.getRecorderContext().setUseLanscape(skinParams.isLanscape());
		publisher.setUrl(url);
		publisher.setPublishListener(new PublishListener() {
			@Override
			public void onPublish(final int code, final String msg, Object... args) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (liveMessageListener != null) {
							// obtainMessage sets what to code and obj to msg; the extra args are
							// dropped.
							liveMessageListener.onMessage(handler.obtainMessage(code, msg));
						}
					}
				});
			}
		});
		// A new view is created and added on every initPublish call.
		cameraView = new CameraSurfaceView(getContext());
		cameraView.setId(R.id.camera_surface_view);
		((ViewGroup) findViewById(R.id.rl_surface_root)).addView(cameraView,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		publisher.getVideoRecordDevice().bindingGLView(cameraView);
		bindControls();
	}

	private void bindControls() {
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.imgV_open) {
					// The open button toggles between publishing and stopping.
					if (isRecording()) {
						stopPublisher();
					} else {
						openClickPublisher();
					}
				} else if (id == R.id.imgV_flashlight) {
					// Starts off; the switch-camera button does not reset it.
					flash = !flash;
					publisher.getVideoRecordDevice().setFlashFlag(flash);
				} else if (id == R.id.imgV_postposition_camera) {
					// Picks the opposite of the current camera: back goes to front, and anything
					// else goes to back.
					publisher.getVideoRecordDevice().switchCamera(
							publisher.getCameraParams().getCameraId() == CameraInfo.CAMERA_FACING_BACK
									? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK);
					mirror = false; // a switch leaves the preview unmirrored
				} else if (id == R.id.imgV_mirror) {
					// mirror is what the preview shows (only the front camera mirrors); the device
					// stores the inverse of its argument
					mirror = !mirror && publisher.getCameraParams().getCameraId() == CameraInfo.CAMERA_FACING_FRONT;
					// For example, front camera with mirror false: mirror becomes true and the
					// device gets false. On the back camera mirror is always false, so the device
					// gets true.
					publisher.getVideoRecordDevice().enableFrontCameraMirror(!mirror);
				} else if (id == R.id.imgV_voice) {
					muted = !muted;
					// Gain 0 mutes and 1 restores.
					publisher.setVolumeGain(muted ? 0f : 1f);
				} else if (id == R.id.imgV_postposition_filter) {
					// Cycles through 0 to 5, and 5 wraps back to 0.
					filter = (filter + 1) % 6;
					publisher.getVideoRecordDevice().setFilterModel(filter);
				}
			}
		};
		for (int id : new int[] { R.id.imgV_open, R.id.imgV_flashlight, R.id.imgV_postposition_camera,
				R.id.imgV_mirror, R.id.imgV_voice, R.id.imgV_postposition_filter }) {
			findViewById(id).setOnClickListener(click);
		}
		SeekBar zoom = (SeekBar) findViewById(R.id.seekB_zoom);
		zoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Progress 0–100 is scaled with integer division: 50 with a maxZoom of 30
					// gives 15.
					publisher.getVideoRecordDevice().setZoom(progress * publisher.getVideoRecordDevice().getMaxZoom() / 100);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// A pinch on the preview calls zoomOnTouch (the SDK needs this listener): the bar follows it.
		publisher.getVideoRecordDevice().setSurfaceCreatedListener(new ISurfaceCreatedListener() {
			@Override
			public void onGLSurfaceCreatedListener() {
			}

			@Override
			public void zoomOnTouch(int state, int zoomValue, int zoomMax) {
				// The inverse mapping: 15 of 30 gives 50. Math.max prevents a division by zero,
				// and fromUser is false here, so setZoom is not called back.
				zoom.setProgress(zoomValue * 100 / Math.max(zoomMax, 1));
			}
		});
	}

	public void openClickPublisher() {
		publisher.publish();
	}

	public void stopPublisher() {
		publisher.stopPublish();
	}

	public boolean isRecording() {
		// False before initPublish.
		return publisher != null && publisher.isRecording();
	}

	public void onResume() {
		// Needs initPublish to have run first, because cameraView is null until then.
		cameraView.onResume();
	}

	public void onPause() {
		cameraView.onPause();
	}

	public void onDestroy() {
		// Publishing stops before the view is destroyed and the shared publisher released.
		if (isRecording()) {
			publisher.stopPublish();
		}
		cameraView.onDestroy();
		publisher.release();
	}
}
