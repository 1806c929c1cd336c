// Stand-in for the camera-device helper library (not served): only the members the SDK calls.
package com.camera.core.device;

import android.hardware.Camera;

/** Owns the one open camera. */
public class CameraHolder {
	private static final CameraHolder instance = new CameraHolder();
	private Camera camera;

	public static CameraHolder getInstance() {
		return instance;
	}

	public synchronized Camera open(int cameraId) {
		if (camera != null) {
			camera.release();
		}
		camera = Camera.open(cameraId);
		return camera;
	}

	public synchronized void release() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
