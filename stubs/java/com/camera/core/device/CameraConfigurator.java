// Stand-in for the camera-device helper library (not served): only the members the SDK calls.
package com.camera.core.device;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

/** Device-specific camera settings: continuous video focus where the camera offers it. */
public class CameraConfigurator {
	private static final CameraConfigurator instance = new CameraConfigurator();

	public static CameraConfigurator getInstance() {
		return instance;
	}

	public void configure(Context context, Camera.Parameters parameters, int cameraId) {
		List<String> modes = parameters.getSupportedFocusModes();
		if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
	}
}
