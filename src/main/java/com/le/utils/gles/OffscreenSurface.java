/*
 * A pbuffer EGL surface that stores its size, so recreate can rebuild it at the same size on a new
 * core.
 */
package com.le.utils.gles;

import android.opengl.EGLSurface;

/** EGL pbuffer surface of a fixed size. */
public class OffscreenSurface extends EglSurfaceBase {
	private final int width, height;

	public OffscreenSurface(EglCore core, int width, int height) {
		super(core);
		this.width = width;
		this.height = height;
		eglSurface = createSurface();
	}

	@Override
	protected EGLSurface createSurface() {
		return eglCore.createOffscreenSurface(width, height);
	}
}
