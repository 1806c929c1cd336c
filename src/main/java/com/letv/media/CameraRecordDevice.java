/*
 * Drives camera preview and recording through a camera helper and a CameraGLSurfaceView. It opens
 * the camera from the stored CameraParams, sizes and rotates the GL preview, and applies filters,
 * mirroring, zoom and focus. attachGLView must run before the filter, mirror, preview and
 * camera-switch methods, because they use glView. startPreview and switchCamera both open the
 * camera through the helper, then call configureResolution, then hand the camera to the view.
 * CameraParams is shared state that these methods read and write.
 */
package com.letv.media;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.le.encoder.EncoderStateListener;
import com.le.filter.gles.FilterStyle;
import com.le.render.RenderStateListener;
import com.le.render.view.CameraGLSurfaceView;
import com.le.render.view.RenderListener;
import com.letv.recorder.bean.CameraParams;
import com.letv.recorder.callback.ISurfaceCreatedListener;
import com.letv.recorder.controller.ErrorListener;
import com.letv.recorder.controller.RecorderContext;
import com.letv.recorder.util.LeLog;

public final class CameraRecordDevice {
	/**
	 * Package-visible so EncoderErrorListener and RenderErrorListener can stop the encoder or
	 * preview on this view.
	 */
	CameraGLSurfaceView glView;
	ISurfaceCreatedListener surfaceCreatedListener;
	/**
	 * Must be set through setRecorderCallback before the encoder or renderer reports a failure,
	 * because both listeners call it without a null check.
	 */
	ErrorListener recorderCallback;
	CameraManager cameraHelper;
	/**
	 * camera
	 */
	private Camera camera;
	/**
	 * 渲染回调
	 */
	private RenderListener renderListener = new PreviewRenderListener(this);
	/**
	 * 硬编错误回调
	 */
	private EncoderStateListener encoderListener = new EncoderErrorListener(
			this);
	/**
	 * GL渲染错误回调
	 */
	private RenderStateListener renderErrorListener = new RenderErrorListener(
			this);
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 摄像头参数配置
	 */
	private CameraParams cameraParams;
	/**
	 * recorderContext
	 */
	private RecorderContext recorderContext;

	public CameraRecordDevice(Context context, CameraParams params,
			RecorderContext spec) {
		this.context = context;
		// Both this write and each read through getCameraParams lock on the CameraParams class
		// object.
		synchronized (CameraParams.class) {
			this.cameraParams = params;
		}
		this.recorderContext = spec;
		this.cameraHelper = CameraManager.getInstance();
	}

	/**
	 * 获取最大的缩放因子
	 */
	public final int getZoom() {
		return cameraHelper.getZoom();
	}

	/**
	 * 按前后置获取摄像头ID
	 * 
	 * @param facing
	 */
	public final int setFlashFlag(boolean facing) {
		return cameraHelper.setFlash(facing);
	}

	/**
	 * 配置分辨率和视频角度
	 */
	private void configureResolution() {
		LeLog.d("Camera resolution ratio,width:"+cameraHelper.getPreviewWidth()+",height:"+cameraHelper.getPreviewHeight());
		// Landscape keeps the helper's width by height with rotation 90, while portrait uses
		// rotation 0 and swaps them: a 1280 by 720 preview stays 1280 by 720 in landscape and
		// becomes 720 by 1280 in portrait.
		if (recorderContext.isUseLanscape()) {
			glView.setPreviewRotation(90);
			glView.setPreviewSize(cameraHelper.getPreviewWidth(),cameraHelper.getPreviewHeight());
		} else {
			glView.setPreviewRotation(0);
			glView.setPreviewSize(cameraHelper.getPreviewHeight(), cameraHelper.getPreviewWidth());
		}

		// 设置给用户是横屏还是竖屏
		if (getCameraParams().getWidth() == 0
				|| getCameraParams().getHeight() == 0) {
			LeLog.d("用户没有自定义视频分辨率，选择使用默认分辨率640*368");
			// Both dimensions are replaced even if only one was 0, and orientation decides which
			// one is 640. The values are written into the shared CameraParams, so later calls find
			// them set.
			if (recorderContext.isUseLanscape()) {
				getCameraParams().setWidth(640);
				getCameraParams().setHeight(368);
			} else {
				getCameraParams().setWidth(368);
				getCameraParams().setHeight(640);
			}
		}
		LeLog.d("video resolution ratio:"+getCameraParams().getWidth()+"*"+getCameraParams().getHeight()+"，orientation:"+recorderContext.isUseLanscape());
		glView.setVideoSize(getCameraParams().getWidth(), getCameraParams().getHeight());

	}

	/**
	 * 触摸区域回调
	 * 
	 * @param holder
	 */
	public final void setFocusView(View holder) {
		cameraHelper.setFocusView(holder);
	}

	/**
	 * 移除触摸监听
	 * 
	 * @param holder
	 */
	public final void setPreviewView(View holder) {
		cameraHelper.setFocusContainer(holder);
	}

	/**
	 * 绑定GL视图并设置回调
	 */
	public final void attachGLView(CameraGLSurfaceView glView) {
		// The listeners and the bitrate are set before prepare(). This is the only place the
		// bitrate from CameraParams is handed to the view.
		this.glView = glView;
		this.glView.setLabel("");
		this.glView.setRenderListener(renderListener);
		this.glView.setVideoBitrate(getCameraParams().getVideoBitrate());
		this.glView.setEncoderListener(encoderListener);
		this.glView.setRenderErrorListener(renderErrorListener);
		this.glView.prepare();
	}

	/**
	 * 设置Surface创建监听
	 * 
	 * @param listener
	 */
	public final void setSurfaceCreatedListener(
			ISurfaceCreatedListener listener) {
		this.surfaceCreatedListener = listener;
	}

	/**
	 * 设置错误回调
	 * 
	 * @param callback
	 */
	public final void setRecorderCallback(ErrorListener callback) {
		this.recorderCallback = callback;
	}

	/**
	 * zoom控制镜头焦距,缩放
	 * 
	 * @param zoom
	 */
	public final boolean setZoom(int zoom) {
		return cameraHelper.setZoom(zoom);
	}

	/**
	 * 用户控制镜头对焦
	 * 
	 * @param event
	 */
	public final boolean focusAt(MotionEvent event) {
		return cameraHelper.onTouchFocus(event);
	}
	
	/**
	 * 获取预览相机参数
	 */
	public final int getPreviewRotation() {
		return cameraHelper.getPreviewRotation();
	}

	/**
	 * 设置滤镜
	 * 
	 * @param filterModel
	 */
	public final void setFilter(int filterModel) {
		// The model is stored even when unknown. Unknown values and FILTER_VIDEO_NONE give the
		// DEFAULT style at beauty level 0, and FILTER_VIDEO_DEFAULT keeps the DEFAULT style but
		// sets beauty 80. The other three pair a style with beauty 80; for example, 2 gives WARM
		// at 80.
		FilterStyle styleSeds = FilterStyle.DEFAULT;
		getCameraParams().setFilterModel(filterModel);
		switch (filterModel) {
		case CameraParams.FILTER_VIDEO_NONE:
			LeLog.d("VideoRecordDevice,setFilterModel:设置滤镜,无");
			styleSeds = FilterStyle.DEFAULT;
			this.glView.setBeautyLevel(0);
			break;
		case CameraParams.FILTER_VIDEO_DEFAULT:
			LeLog.d("VideoRecordDevice,setFilterModel:设置滤镜,美颜");
			this.glView.setBeautyLevel(80);
			break;
		case CameraParams.FILTER_VIDEO_WARM:
			LeLog.d("VideoRecordDevice,setFilterModel:设置滤镜,温暖");
			styleSeds = FilterStyle.WARM;
			this.glView.setBeautyLevel(80);
			break;
		case CameraParams.FILTER_VIDEO_CALM:
			LeLog.d("VideoRecordDevice,setFilterModel:设置滤镜,平静");
			styleSeds = FilterStyle.PEACE;
			this.glView.setBeautyLevel(80);
			break;
		case CameraParams.FILTER_VIDEO_ROMANCE:
			LeLog.d("VideoRecordDevice,setFilterModel:设置滤镜,浪漫");
			styleSeds = FilterStyle.ROMANTIC;
			this.glView.setBeautyLevel(80);
			break;
		default:
			styleSeds = FilterStyle.DEFAULT;
			LeLog.d("VideoRecordDevice,setFilterModel:设置滤镜,无");
			this.glView.setBeautyLevel(0);
			break;
		}
		this.glView.setFilterStyle(styleSeds);
	}

	/**
	 * 前置摄像头镜像
	 * 
	 * @param eable
	 */
	public final boolean enableFrontCameraMirror(boolean eable) {
		// Front or back is judged only by the id stored in CameraParams. On the front camera the
		// stored flag is the negation of the argument, so passing true stores false. The flag is
		// pushed to the view if one is attached; otherwise the method returns false, but
		// CameraParams has already been updated.
		boolean result = true;
		// Any camera other than the front one clears the mirror flag.
		boolean isFrontCamera = getCameraParams().getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT ? true
				: false;
		// 不是前置摄像头，都不处理镜像参数。
		if (isFrontCamera) {
			getCameraParams().setFrontCameraMirror(!eable);
		} else {
			getCameraParams().setFrontCameraMirror(false);
		}
		if (this.glView != null) {
			this.glView.setMirror(getCameraParams()
					.isFrontCameraMirror());
		} else {
			result = false;
			LeLog.d("enableFrontCameraMirror，切换镜像模式失败，error,mGLView != null?"
					+ (this.glView != null) + ",CameraID = Front?"
					+ isFrontCamera);
		}
		return result;
	}

	/**
	 * 是否启动预览成功
	 */
	public final boolean start() {
		return cameraHelper.startPreview();
	}

	/**
	 * 切换前后摄像头
	 * 
	 * @param cameraId
	 */
	public final boolean switchCamera(int cameraId) {
		// The id goes into CameraParams first because the helper opens the camera from those
		// params further down.
		boolean result = false;
		getCameraParams().setCameraId(cameraId);
		// 切换为后置摄像头的时候，重新设置镜像模式
		if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			LeLog.d("VideoRecordDevice,switchCamera:切换后置摄像头,主动开启镜像模式...");
			// Because the id is already back, this stores false and turns mirroring off on the
			// view whatever the argument.
			this.enableFrontCameraMirror(false);
		} else {
			LeLog.d("VideoRecordDevice,switchCamera:切换前置摄像头");
		}
		// The view lets go of the old camera and stops its preview before the helper releases it,
		// so the view is not left holding a released camera.
		this.glView.detachCamera();
		this.glView.stopPreview();
		cameraHelper.release();

		camera = cameraHelper.open(context, getCameraParams(),
				recorderContext.isUseLanscape());
		// 配置分辨率等
		configureResolution();
		// Returns true only when the view starts the new preview without throwing; the camera
		// field and CameraParams keep the new values either way.
		try {
			this.glView.startPreview(camera);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取最大的缩放因子
	 */
	public final int getMaxZoom() {
		return cameraHelper.getMaxZoom();
	}

	/**
	 * 停止预览
	 */
	public final void stop() {
		// Pauses without releasing; stopPreview releases the camera instead, and release() does
		// the same pause as this method.
		cameraHelper.pausePreview();
	}

	/**
	 * Camera停止释放
	 */
	public final void stopPreview() {
		cameraHelper.release();
	}

	/**
	 * 是否正在预览
	 */
	public final boolean isPreviewing() {
		return cameraHelper.isPreviewing();
	}

	/**
	 * Camera开始
	 */
	public final void startPreview() {
		camera = cameraHelper.open(context, getCameraParams(),
				recorderContext.isUseLanscape());
		configureResolution();
		try {
			this.glView.startPreview(camera);
		} catch (Exception e) {
			e.printStackTrace();
			// 发生异常的时候，GLSurfaceView不可以预览
			LeLog.e("GLSurfaceView不可以预览", e);
		}
	}

	/**
	 * GLSurfaceView暂停
	 */
	public final void pause() {
		try {
			// A null glView also lands in the catch and is only logged.
			CameraGLSurfaceView glSurfaceView = this.glView;
			glSurfaceView.stopPreview();
		} catch (Exception e) {
			LeLog.e("OnPaushe GLSurfaceView停止错误", e);
		}
	}

	/**
	 * 获取Camera
	 */
	public final Camera getCamera() {
		// Holds the Camera from the last startPreview or switchCamera, and is null before either
		// runs.
		return this.camera;
	}

	/**
	 * 获取摄像头配置参数
	 */
	public final CameraParams getCameraParams() {
		synchronized (CameraParams.class) {
			return cameraParams;
		}
	}

	/**
	 * 释放相机
	 */
	public final void release() {
		if (cameraHelper != null) {
			cameraHelper.pausePreview();
		}
	}

	/**
	 * 获取Surface创建监听
	 */
	public final ISurfaceCreatedListener getSurfaceCreatedListener() {
		return this.surfaceCreatedListener;
	}
}
