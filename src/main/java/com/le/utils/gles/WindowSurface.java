/*
 * An EGL window surface over an Android Surface. release destroys the EGL surface and also
 * releases the Surface, so this object owns the Surface it is given.
 */
package com.le.utils.gles;

import android.opengl.EGLSurface;
import android.view.Surface;

/** EGL window surface on a Surface (e.g. a MediaCodec input surface). */
public class WindowSurface extends EglSurfaceBase {
	private Surface surface;

	public WindowSurface(EglCore core, Surface surface) {
		super(core);
		this.surface = surface;
		eglSurface = createSurface();
	}

	@Override
	protected EGLSurface createSurface() {
		return eglCore.createWindowSurface(surface);
	}

	@Override
	public void release() {
		super.release();
		if (surface != null) {
			surface.release();
			// Clearing the reference stops a second release from releasing the Surface again.
			surface = null;
		}
	}
}
