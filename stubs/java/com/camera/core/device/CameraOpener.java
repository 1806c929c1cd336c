// Stand-in for the camera-device helper library (not served): only the members the SDK calls.
package com.camera.core.device;

import android.content.Context;
import android.hardware.Camera;

/** Last step of opening a camera: hands back the camera the holder opened. */
public class CameraOpener {
	private static final CameraOpener instance = new CameraOpener();

	public static CameraOpener getInstance() {
		return instance;
	}

	public Camera open(Context context, Camera camera, int cameraId) {
		return camera;
	}
}
