/*
 * Base class for EGL surfaces tied to one EglCore. Subclasses build the surface in createSurface,
 * and the base class routes makeCurrent, swapBuffers and release through the core.
 */
package com.le.utils.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/** An EGL surface of one EglCore. */
public abstract class EglSurfaceBase {
	protected EglCore eglCore;
	protected EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

	protected EglSurfaceBase(EglCore core) {
		eglCore = core;
	}

	/**
	 * Subclasses call this from their constructor and recreate calls it again, so it may use only
	 * eglCore and the subclass's own fields.
	 */
	protected abstract EGLSurface createSurface();

	public void makeCurrent() {
		eglCore.makeCurrent(eglSurface);
	}

	public boolean swapBuffers() {
		return eglCore.swapBuffers(eglSurface);
	}

	public void releaseEglSurface() {
		eglCore.releaseSurface(eglSurface);
		// Resetting the handle marks this surface as released.
		eglSurface = EGL14.EGL_NO_SURFACE;
	}

	public void release() {
		releaseEglSurface();
	}

	/** Makes the surface again on another core (after the shared context changed). */
	public void recreate(EglCore core) {
		eglCore = core;
		eglSurface = createSurface();
	}
}
