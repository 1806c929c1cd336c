/*
 * Wraps an EGLContext so the context current on the renderer's GL thread can be captured with
 * eglGetCurrentContext. It is then passed to EglCore, which reads the package-private field and
 * shares that context.
 */
package com.le.utils.gles;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * An EGL context handed from the preview renderer's GL thread to the encoder, which shares it.
 */
public class EglObject {
	private static EGLDisplay defaultDisplay;
	final EGLContext context;

	public EglObject(EGLContext context) {
		this.context = context;
	}

	public EGLContext getContext() {
		return context;
	}

	/** The context current on the calling thread (EGL_NO_CONTEXT if none). */
	public static EglObject eglGetCurrentContext() {
		return new EglObject(EGL14.eglGetCurrentContext());
	}

	/** Looks up the default EGL display once per process. */
	public static synchronized void eglUtilInit() {
		if (defaultDisplay == null) {
			defaultDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		}
	}
}
