/*
 * Drives the push skin's camera controls against Robolectric's camera shadow and reads the results
 * back from Camera.Parameters, skin widgets and private fields of the renderer and engine. It
 * starts from BroadcastTest.startPreview and gives the opened back camera zoom, flash and
 * focus-area support. In one pass it then checks flash, pinch zoom, tap focus, a filter, volume
 * gain, the switch to the front camera and mirroring. Touches are built by touch and sent through
 * dispatchTouchEvent, and camera looks up the current Camera each time, so it follows the switch.
 */
package com.ydh6.sports.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.le.camera.CameraSurfaceRenderer;
import com.le.filter.gles.FilterStyle;
import com.le.filter.gles.FilterStyleNames;
import com.letv.media.MediaPublisher;
import com.letv.recorder.bean.CameraParams;
import com.letv.recorder.controller.CameraSurfaceView;
import com.letv.recorder.controller.Publisher;
import com.letv.recorder.controller.VideoRecordDevice;
import com.letv.recorder.letvrecorderskin.R;
import com.le.share.streaming.rtmp.RtmpPublisher;
import com.ydh6.sports.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;

/** J2: switch camera, flash, pinch zoom, tap focus with its animation, mirror, filter and beauty, volume gain. */
@Config(application = android.app.Application.class, shadows = BroadcastTest.FrameClock.class)
public class CameraControlsTest extends AppTestBase {
	@Test
	public void controlsReachCameraAndRenderer() throws Exception {
		// Listener codes are not checked here, so an unused list is passed.
		CameraSurfaceView view = BroadcastTest.startPreview(new ArrayList<Integer>());
		Publisher publisher = Publisher.getInstance();
		VideoRecordDevice device = publisher.getVideoRecordDevice();
		Camera camera = camera();
		// the back camera's features, as a device reports them
		Camera.Parameters p = camera.getParameters();
		// The parameters are set back on the camera, so these limits are what the controls below
		// read.
		p.set("zoom-supported", "true");
		p.set("max-zoom", 30);
		shadowOf(p).setSupportedFlashModes("off", "torch");
		shadowOf(p).setMaxNumFocusAreas(1);
		camera.setParameters(p);

		// setFlashFlag(true) must return 1 and set the flash mode to torch, which the supported
		// list allows.
		assertEquals(1, device.setFlashFlag(true));
		assertEquals("torch", camera.getParameters().getFlashMode());

		// Laying out at 720 by 1080 gives the view a size that the touch coordinates refer to.
		view.layout(0, 0, 720, 1080);
		touch(view, MotionEvent.ACTION_DOWN, 300, 500);
		// A pointer-down action with index 1 shifted in adds a second finger 100 px from the
		// first.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 500, 400, 500);
		// The fingers spread from 100 to 300 px apart. Zoom must reach 10, and the bar's 33 is
		// 10/30 of 100 rounded down.
		touch(view, MotionEvent.ACTION_MOVE, 200, 500, 500, 500);
		assertEquals(10, camera.getParameters().getZoom());
		// the skin's zoom bar (0..100) follows the pinch: zoom 10 of 30
		assertEquals(33, ((SeekBar) view.getRootView().findViewById(R.id.seekB_zoom)).getProgress());
		touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 500, 500, 500);
		touch(view, MotionEvent.ACTION_UP, 200, 500);

		// A 100 by 100 focus view inside a RelativeLayout gives the device layout params it can
		// move.
		RelativeLayout frame = new RelativeLayout(view.getContext());
		View focus = new View(view.getContext());
		frame.addView(focus, new RelativeLayout.LayoutParams(100, 100));
		device.setFocusView(focus);
		publisher.getCameraParams().setFocusOnAnimation(true);
		// A tap at the centre of the 720 by 1080 view.
		touch(view, MotionEvent.ACTION_DOWN, 360, 540);
		touch(view, MotionEvent.ACTION_UP, 360, 540);
		assertEquals("auto", camera.getParameters().getFocusMode());
		// The centre maps to the middle of the camera's -1000..1000 focus space, giving an area
		// 200 wide around 0.
		assertEquals(new android.graphics.Rect(-100, -100, 100, 100), camera.getParameters().getFocusAreas().get(0).rect);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		assertEquals(View.VISIBLE, focus.getVisibility());
		// The focus view is centred on the tap: 360 minus half of its 100 px width gives 310.
		assertEquals(310, ((RelativeLayout.LayoutParams) focus.getLayoutParams()).leftMargin);
		// After three seconds of main-looper time, the focus view must be hidden again.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals(View.GONE, focus.getVisibility());

		CameraSurfaceRenderer renderer = (CameraSurfaceRenderer) BroadcastTest.renderer(view);
		// The warm filter must reach the renderer's private fields at intensity 80.
		device.setFilterModel(CameraParams.FILTER_VIDEO_WARM);
		assertEquals(FilterStyleNames.getFilterName(FilterStyle.WARM), BroadcastTest.field(renderer, CameraSurfaceRenderer.class, "filterKey"));
		assertEquals(80, BroadcastTest.field(renderer, CameraSurfaceRenderer.class, "filterIntensity"));

		publisher.setVolumeGain(0.5f);
		// The gain must reach the RtmpPublisher in MediaPublisher's rtmpPublisher field, which is
		// itself held in Publisher's private mediaEngine.
		RtmpPublisher rtmp = (RtmpPublisher) BroadcastTest.field(BroadcastTest.field(publisher, Publisher.class, "mediaEngine"), MediaPublisher.class, "rtmpPublisher");
		assertEquals(0.5f, rtmp.getThrottle(), 0f);

		// Switching to id 1 reopens the camera: the last opened id must be 1 and camera() must now
		// return a different Camera.
		assertTrue(device.switchCamera(1));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(camera() != camera);
		// the skin's mirror button mirrors the front camera's preview on its first tap
		view.getRootView().findViewById(R.id.imgV_mirror).performClick();
		// Polls the renderer's mirrorHorizontal up to 100 times at 20 ms intervals, about two
		// seconds.
		for (int i = 0; i < 100 && !(Boolean) BroadcastTest.field(renderer, CameraSurfaceRenderer.class, "mirrorHorizontal"); i++) {
			Thread.sleep(20);
		}
		assertEquals(true, BroadcastTest.field(renderer, CameraSurfaceRenderer.class, "mirrorHorizontal"));
		publisher.release();
	}

	static Camera camera() throws Exception {
		// Follows VideoRecordDevice.recorder to CameraRecordDevice.camera by reflection. Returns
		// null when the publisher has no video device.
		return Publisher.getInstance().getVideoRecordDevice() == null ? null
				: (Camera) BroadcastTest.field(BroadcastTest.field(Publisher.getInstance().getVideoRecordDevice(), VideoRecordDevice.class, "recorder"),
						com.letv.media.CameraRecordDevice.class, "camera");
	}

	/** One touch event with one or two pointers (x, y pairs). */
	static void touch(View view, int action, float... xy) {
		// Pairs of values become pointers with ids 0, 1 and so on; an odd trailing value is
		// ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. After coords come meta state 0, button state 0,
		// precision 1 by 1, device 0, edge flags 0, source 0 and flags 0.
		MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(e);
		// The event is recycled once it has been dispatched.
		e.recycle();
	}
}
