/*
 * Queued by setRecordingPaused to run on the GL thread, passing the stored flag to the renderer's
 * setMirrorHorizontal.
 */
package com.le.camera;

final class MuteRunnable implements Runnable {
	final CameraView owner;
	private final boolean enabled;

	MuteRunnable(CameraView paramCameraView, boolean paramBoolean) {
		this.owner = paramCameraView;
		this.enabled = paramBoolean;
	}

	@Override
	public final void run() {
		this.owner.renderer.setMirrorHorizontal(enabled);
	}
}
