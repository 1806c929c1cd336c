/*
 * Mutable, serializable settings shared between the caller and the recording device. The device
 * fills in an unset video size, records filter and camera choices, and changes the mirror flag
 * here, so values read later reflect those writes.
 */
package com.letv.recorder.bean;

import android.hardware.Camera;

import java.io.Serializable;

public class CameraParams implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 摄像头ID
	 */
	// 0为后置摄像头，1为前置
	private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	/**
	 * 闪光灯模式
	 */
	private String flashMode = Camera.Parameters.FLASH_MODE_OFF;

	/**
	 * 视频宽
	 */
	private int width = 0;

	/**
	 * 视频高
	 */
	private int height = 0;

	/**
	 * 设置焦点
	 */
	// 是否开启点击聚焦
	private boolean focusOnTouch = true;

	/**
	 * 开启对焦动画
	 */
	private boolean focusOnAnimation = true;

	/**
	 * 设置视频码率
	 */
	private int videoBitrate = 800 * 1000;

	/**
	 * 滤镜效果
	 */
	public static final int FILTER_VIDEO_NONE = 0;
	/**
	 * CameraRecordDevice.setFilter switches on these codes; filterModel defaults to 0, which is
	 * FILTER_VIDEO_NONE.
	 */
	public static final int FILTER_VIDEO_DEFAULT = 1;
	public static final int FILTER_VIDEO_WARM = 2;
	public static final int FILTER_VIDEO_CALM = 3;
	public static final int FILTER_VIDEO_ROMANCE = 4;

	/**
	 * 滤镜模式
	 */
	private int filterModel;

	/**
	 * 开启镜像模式
	 */
	private boolean isFrontCameraMirror = true;

	/**
	 * 开启手势，双指缩放
	 */
	private boolean isOpenGestureZoom = true;

	public int getCameraId() {
		return cameraId;
	}

	public int getFilterModel() {
		return filterModel;
	}

	public String getFlashMode() {
		return flashMode;
	}

	/**
	 * A value of 0 means unset: CameraRecordDevice then overwrites both width and height with a
	 * default size chosen by orientation.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Defaults to 800 * 1000 = 800000; CameraRecordDevice.attachGLView is where it reaches the GL
	 * view.
	 */
	public int getVideoBitrate() {
		return videoBitrate;
	}

	public int getWidth() {
		return width;
	}

	public boolean isFocusOnAnimation() {
		return focusOnAnimation;
	}

	public boolean isFocusOnTouch() {
		return focusOnTouch;
	}

	/**
	 * Defaults to true. For the front camera, enableFrontCameraMirror stores the negation of its
	 * argument here, and any other camera forces false.
	 */
	public boolean isFrontCameraMirror() {
		return isFrontCameraMirror;
	}

	public boolean isOpenGestureZoom() {
		return isOpenGestureZoom;
	}

	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	public void setFilterModel(int filterModel) {
		this.filterModel = filterModel;
	}

	public void setFlashMode(String flashMode) {
		this.flashMode = flashMode;
	}

	public void setFocusOnAnimation(boolean focusOnAnimation) {
		this.focusOnAnimation = focusOnAnimation;
	}

	/**
	 * @param focusOnTouch
	 */
	public void setFocusOnTouch(Boolean focusOnTouch) {
		// The Boolean parameter is unboxed on assignment, so passing null throws
		// NullPointerException.
		this.focusOnTouch = focusOnTouch;
	}

	public void setFrontCameraMirror(boolean isFrontCameraMirror) {
		this.isFrontCameraMirror = isFrontCameraMirror;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setOpenGestureZoom(boolean isOpenGestureZoom) {
		this.isOpenGestureZoom = isOpenGestureZoom;
	}

	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
