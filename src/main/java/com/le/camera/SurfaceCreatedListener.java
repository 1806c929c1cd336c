/*
 * Single-method callback that receives the SurfaceTexture the renderer created.
 */
package com.le.camera;

import android.graphics.SurfaceTexture;

/** Told (on the main thread) when the renderer made the camera's SurfaceTexture. */
public interface SurfaceCreatedListener {
	void onSurfaceCreated(SurfaceTexture surfaceTexture);
}
