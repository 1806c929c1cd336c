/*
 * Callback through which the camera view reports its render error codes.
 */
package com.le.video;

/** Render errors of the camera view (0 = fine). */
public interface CameraListener {
	void onCameraEvent(int event);
}
