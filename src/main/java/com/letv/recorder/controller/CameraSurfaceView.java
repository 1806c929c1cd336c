/*
 * Fills itself with a CameraGLSurfaceView and turns touches into camera actions on the attached
 * record device. One finger lifting less than 15 pixels from where it went down is passed on as a
 * focus tap. A second finger starts a pinch that moves the zoom from its level when that finger
 * landed, reporting down, move and up to the surface-created listener while gesture zoom is on and
 * a camera is open. setRecordDevice must be called before onPause or onResume.
 */
package com.letv.recorder.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.le.render.view.CameraGLSurfaceView;
import com.letv.recorder.callback.ISurfaceCreatedListener;
import com.letv.recorder.util.LeLog;
import com.letv.recorder.util.SystemUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CameraSurfaceView extends FrameLayout {

	private CameraGLSurfaceView glView;
	private Context context;
	private SharedPreferences sp;

	/**
	 * 按下的手指数、缩放起始值、最大缩放值
	 */
	private int pointerCount = 0, startZoom = 1, maxZoom = 0;
	/**
	 * 上一次设置的缩放值
	 */
	private int lastZoom = 0;
	/**
	 * 按下坐标与双指起始距离
	 */
	private float touchDownX, touchDownY, pinchStartDistance;
	/**
	 * 是否可作为点击对焦
	 */
	private boolean tapCandidate = false;
	private VideoRecordDevice recordDevice;

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		// Until setRecordDevice runs, touches go only to the FrameLayout handling.
		if (recordDevice == null) {
			LeLog.w("onTouchEvent,videoRecordDevice == null。不正确状态");
			handled = super.onTouchEvent(event);
		} else {
			// ACTION_MASK strips the pointer index from the action, so a second finger's down and
			// up match the POINTER cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 按下>移动>抬起
			case MotionEvent.ACTION_DOWN:
				// 记录第一按钮左边
				touchDownX = event.getX();
				touchDownY = event.getY();
				tapCandidate = true;
				pointerCount = 1;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// 再按下第二个手指的时候，移动等于false
				tapCandidate = false;
				// Captured when the second finger lands, so the pinch measures from this zoom
				// level.
				maxZoom = recordDevice.getMaxZoom();
				startZoom = recordDevice.getZoom();

				pointerCount++;

				// 控制镜头缩放
				pinchStartDistance = pinchDistance(event);

				if (pointerCount == 2
						&& recordDevice.fetchCameraParams()
								.isOpenGestureZoom()
						&& recordDevice.getCamera() != null) {
					recordDevice.getSurfaceCreatedListener().zoomOnTouch(
							ISurfaceCreatedListener.STATE_ZOOM_DOWN,
							recordDevice.getZoom(), maxZoom);
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// 两个手指放开的时候，移动影响stop
				tapCandidate = false;

				// Checked before the decrement, so the up event fires when the second of two
				// fingers lifts.
				if (pointerCount == 2
						&& recordDevice.fetchCameraParams()
								.isOpenGestureZoom()
						&& recordDevice.getCamera() != null) {
					recordDevice.getSurfaceCreatedListener().zoomOnTouch(
							ISurfaceCreatedListener.STATE_ZOOM_UP,
							recordDevice.getZoom(), maxZoom);
				}

				pointerCount--;
				break;

			case MotionEvent.ACTION_MOVE:
				if (pointerCount > 1) {
					// 移动手指不做焦点处理
					// 不直接处理移动手指
					tapCandidate = false;
				}
				if (pointerCount == 2
						&& recordDevice.fetchCameraParams()
								.isOpenGestureZoom()
						&& recordDevice.getCamera() != null) {
					float newDistance = pinchDistance(event);
					// Zoom moves one step per 20 pixels of change in finger distance. Starting at
					// zoom 10 with fingers 200 px apart, spreading to 300 px gives 10 + 100 * 0.05
					// = 15, and pinching in lowers it.
					int newZoom = (int) (startZoom + (newDistance - pinchStartDistance) * 0.05f);
					// Values outside 0 to maxZoom, and a repeat of the last applied value, are
					// dropped before reaching the camera or listener.
					if (newZoom < 0 || newZoom > maxZoom) {
						break;
					}
					if (lastZoom == newZoom) {
						break;
					}
					if (recordDevice.setZoom(newZoom)) {
						lastZoom = newZoom;
						recordDevice.getSurfaceCreatedListener().zoomOnTouch(
								ISurfaceCreatedListener.STATE_ZOOM_MOVE,
								newZoom, maxZoom);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				// Uses straight-line distance: a release 9 px right and 12 px down is exactly 15
				// px away and is not a tap; anything under 15 px goes to handleTouchEvent.
				if (tapCandidate) {
					float uptapX = event.getX();
					float uptapY = event.getY();
					float distance = FloatMath.sqrt((uptapX - touchDownX)
							* (uptapX - touchDownX) + (uptapY - touchDownY)
							* (uptapY - touchDownY));

					// 没有移动15px的时候，认为有没有移动，可以对焦
					if (Math.abs(distance) < 15) {
						// tap candidate.
						try {
							recordDevice.handleTouchEvent(event);
						} catch (Exception e) {
							LeLog.e("对焦失败....", e);
						}
					}
				}
				// 重置两个点
				pointerCount = 0;
				break;

			default:
				break;
			}
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	/**
	 * Reads pointers 0 and 1, so it needs at least two pointers in the event; it is called only
	 * from the pointer-down and two-finger move cases.
	 */
	private static float pinchDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	public CameraSurfaceView(Context context) {
		super(context);
		this.context = context;
		initView2();
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView2();
	}

	public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView2();
	}

	private void initView2() {
		// Being clickable makes the inherited onTouchEvent return true, so this view keeps
		// receiving the move and up events that follow each down.
		this.setClickable(true);
		SystemUtils.setContext(context);
		LeLog.init(context);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Six fixed entries are added to the whitelist stored in default preferences, and each
		// entry is logged and registered with the GL view.
		Set<String> whiteLists = sp.getStringSet("WHITE_LISTS", new HashSet<String>());
		whiteLists.add("MI");
		whiteLists.add("OPPO");
		whiteLists.add("Moto");
		whiteLists.add("Le");
		whiteLists.add("HUAWEI");
		whiteLists.add("EVA");

		LeLog.d("CameraSurfaceView init,create GLSurfaceView...initView()");
		glView = new CameraGLSurfaceView(context);
		// 填满父布局
		this.addView(glView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		LeLog.d("摄像头切换白名单：");
		Iterator<String> iterator = whiteLists.iterator();
		while (iterator.hasNext()) {
			String device = iterator.next();
			LeLog.d(device);
			glView.addWhiteListDevice(device);
		}
	}

	final CameraGLSurfaceView getGLView() {
		return this.glView;
	}

	final void setRecordDevice(VideoRecordDevice recordDevice) {
		this.recordDevice = recordDevice;
	}

	/**
	 * 销毁时调用
	 */
	public void onDestroy() {
		LeLog.d("销毁显示,调用onDestroy方法");
	}

	/**
	 * 退居后台调用
	 */
	public void onPause() {
		LeLog.d("退居后台,调用onPause方法");
		// Releases the camera through the record device; onResume reopens it and restarts the
		// preview.
		recordDevice.stopPreview();
	}

	/**
	 * 再次进入调用
	 */
	public void onResume() {
		LeLog.d("进入到前台,调用onResume方法");
		recordDevice.startPreview();
	}
}
