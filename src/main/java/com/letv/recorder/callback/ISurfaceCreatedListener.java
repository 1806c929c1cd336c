package com.letv.recorder.callback;

/**
 * Zoom state codes passed as the first argument of zoomOnTouch.
 */
public interface ISurfaceCreatedListener {
	/**
	 * surfaceTexture初始化完成回调
	 */
	void onGLSurfaceCreatedListener();

	/**
	 * 手指按下
	 */
	int STATE_ZOOM_DOWN = 2;

	/**
	 * 手指抬起
	 */
	int STATE_ZOOM_UP = 1;

	/**
	 * 手指移动
	 */
	int STATE_ZOOM_MOVE = 3;

	/**
	 * 通知给当前调用者zoom的绝对值，手指按下还是抬起
	 * 
	 * @param state
	 * @param zoomValue
	 * @param zoomMax
	 */
	void zoomOnTouch(int state, int zoomValue, int zoomMax);

}
