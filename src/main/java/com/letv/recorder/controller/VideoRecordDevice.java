/*
 * Camera wrapper that hands nearly every call to a CameraRecordDevice built from the publisher's
 * camera params and recorder context. bindingGLView links the preview view's GL surface to the
 * recorder and keeps it for Publisher.publish. startPreview and stopPreview pair the camera
 * preview with starting and destroying the publisher's engine. As an Observer it takes Bundle
 * commands that toggle the flash or switch cameras. release drops the recorder, so the object is
 * not reusable afterwards.
 */
package com.letv.recorder.controller;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.le.render.view.CameraGLSurfaceView;
import com.letv.media.CameraRecordDevice;
import com.letv.recorder.bean.CameraParams;
import com.letv.recorder.callback.ISurfaceCreatedListener;
import com.letv.recorder.util.LeLog;

import java.util.Observable;
import java.util.Observer;

public class VideoRecordDevice extends RecordDevice implements Observer {

	private CameraGLSurfaceView previewSurface;
	private Publisher publisher;
	private CameraRecordDevice recorder;

	/**
	 * Reads camera params and recorder context from the publisher at construction, so they must
	 * already be set; initPublisher sets camera params just before.
	 */
	public VideoRecordDevice(Context context, Publisher publisher) {
		this.publisher = publisher;
		this.recorder = new CameraRecordDevice(context,
				this.publisher.getCameraParams(), this.publisher.getRecorderContext());
	}

	final ISurfaceCreatedListener getSurfaceCreatedListener() {
		return recorder.getSurfaceCreatedListener();
	}
	final void setErrorListener(ErrorListener listener) {
		recorder.setRecorderCallback(listener);
	}
	final boolean handleTouchEvent(MotionEvent event) {
		return recorder.focusAt(event);
	}


	/**
	 * Holds both this object's lock and the CameraParams class lock while reading the recorder's
	 * params.
	 */
	final synchronized CameraParams fetchCameraParams() {
		synchronized(CameraParams.class){
			return recorder.getCameraParams();
		}
	}


	/**
	 * Also registers this device on the view so the view can call back into it.
	 */
	public void bindingGLView(CameraSurfaceView cameraSv) {
		LeLog.d("VideoRecordDevice,bindingGLView:绑定预览视图");
		previewSurface = cameraSv.getGLView();
		recorder.attachGLView(previewSurface);
		recorder.setPreviewView(cameraSv);
		cameraSv.setRecordDevice(this);
	}

	/**
	 * The camera preview starts before the engine registers its receiver; stopPreview stops the
	 * camera first and then destroys the engine.
	 */
	final void startPreview() {
		recorder.startPreview();
		publisher.startEngine();
	}

	final void stopPreview() {
		recorder.stopPreview();
		publisher.stopEngine();
	}

	final android.hardware.Camera getCamera() {
		return recorder.getCamera();
	}

	public boolean enableFrontCameraMirror(boolean enable) {
		return recorder.enableFrontCameraMirror(enable);
	}

	final CameraGLSurfaceView getPreviewSurface() {
		return previewSurface;
	}

	public int getMaxZoom() {
		return recorder.getMaxZoom();
	}

	public int getZoom() {
		return recorder.getZoom();
	}

	/**
	 * Reports the camera preview state, not whether a stream is pushed; Publisher.isRecording asks
	 * the engine for that.
	 */
	@Override
	public boolean isRecording() {
		return recorder.isPreviewing();
	}

	@Override
	public void release() {
		LeLog.d("VideoRecordDevice,release:释放摄像头资源");
		recorder.release();
		// With recorder cleared, every delegating method needs a new VideoRecordDevice afterwards.
		recorder=null;
	}

	@Override
	public void reset() {
		// Only logs; no camera state is changed.
		LeLog.d("VideoRecordDevice,reset:重置摄像头");
	}

	public void setFilterModel(int filterModel) {
		recorder.setFilter(filterModel);
	}

	public int setFlashFlag(boolean flag) {
		if (flag) {
			LeLog.d("VideoRecordDevice,setFlashFlag:开启闪关灯");
		} else {
			LeLog.d("VideoRecordDevice,setFlashFlag:关闭闪关灯");
		}
		return recorder.setFlashFlag(flag);
	}

	public void setFocusView(View focusView) {
		LeLog.d("VideoRecordDevice,setFocusView:设置对焦视图");
		recorder.setFocusView(focusView);
	}

	public void setSurfaceCreatedListener(ISurfaceCreatedListener l) {
		LeLog.d("VideoRecordDevice,setFocusView:设置预览视图创建监听器");
		recorder.setSurfaceCreatedListener(l);
	}

	public boolean setZoom(int level) {
		return recorder.setZoom(level);
	}

	@Override
	public boolean start() {
		LeLog.d("VideoRecordDevice,start:开启摄像头");
		return recorder.start();
	}

	@Override
	public void stop() {
		LeLog.d("VideoRecordDevice,stop:停止摄像头");
		recorder.stop();
	}

	public boolean switchCamera(int id) {
		return recorder.switchCamera(id);
	}

	// Flags 3 and 2 turn the flash off and on, flags 6 and 7 switch to the back and front camera.
	@Override
	public void update(Observable arg0, Object arg1) {
		// arg1 must be a Bundle or the cast throws; a missing flag reads as 0, which matches no
		// command.
		int cmd=((Bundle)arg1).getInt("flag");
		if (3 == cmd) {
			setFlashFlag(false);
		} else if (2 == cmd) {
			setFlashFlag(true);
		}

		// The camera check is separate from the flash check, but any one flag value matches at
		// most one branch.
		if (6 == cmd) {
			switchCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
		} else if (7 == cmd) {
			switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
	}
}
