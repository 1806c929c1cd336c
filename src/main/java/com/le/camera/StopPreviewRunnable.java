/*
 * Queued by stopPreview so that the renderer's release runs on the GL thread.
 */
package com.le.camera;

final class StopPreviewRunnable implements Runnable {
	final CameraView owner;

	StopPreviewRunnable(CameraView paramCameraView) {
		this.owner = paramCameraView;
	}

	@Override
	public final void run() {
		this.owner.renderer.release();
	}
}
