/*
 * The constructor gets the default EGL display, chooses one GLES2 config with 8 bits per channel
 * and creates a GLES2 context. When the given EglObject holds a context, the new context shares
 * with it. The surface classes create, bind, swap and destroy their surfaces through the
 * package-private methods, so every surface made here uses this display and config. release
 * unbinds the calling thread before it destroys the context, then resets the fields.
 */
package com.le.utils.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * EGL display, config and a GLES2 context sharing the given one. Flag 1 asks for a config that
 * can feed a MediaCodec input surface.
 */
public class EglCore {
	public static final int FLAG_RECORDABLE = 1;
	EGLDisplay display = EGL14.EGL_NO_DISPLAY;
	EGLContext context = EGL14.EGL_NO_CONTEXT;
	EGLConfig config;

	public EglCore(EglObject shared, int flags) {
		// A null EglObject, or one holding a null context, means no sharing: EGL_NO_CONTEXT gives
		// an independent context.
		EGLContext sharedContext = shared == null || shared.context == null ? EGL14.EGL_NO_CONTEXT : shared.context;
		display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// EGL writes the version numbers into version[0] and version[1]; nothing after this reads
		// them.
		if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
			throw new RuntimeException("unable to initialize EGL14");
		}
		// Both attribute lists ask for RGBA 8888 and ES2 rendering. Only the recordable list adds
		// EGL_RECORDABLE_ANDROID: flags 1 selects it and flags 0 does not.
		int[] attribs = (flags & FLAG_RECORDABLE) != 0
				? new int[] { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
						EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, EGL14.EGL_TRUE, EGL14.EGL_NONE }
				: new int[] { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
						EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE };
		// Asks for at most one matching config and takes the first slot.
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, numConfigs, 0)) {
			throw new RuntimeException("unable to find an EGL config");
		}
		config = configs[0];
		// EGL_CONTEXT_CLIENT_VERSION 2 asks for a GLES2 context, which matches the ES2 bit
		// requested in the config.
		context = EGL14.eglCreateContext(display, config, sharedContext,
				new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
		if (context == null || context == EGL14.EGL_NO_CONTEXT) {
			throw new RuntimeException("unable to create an EGL context");
		}
	}

	/**
	 * Creates a window surface with default attributes for the given native window object, which
	 * WindowSurface supplies as an Android Surface.
	 */
	EGLSurface createWindowSurface(Object surface) {
		return EGL14.eglCreateWindowSurface(display, config, surface, new int[] { EGL14.EGL_NONE }, 0);
	}

	/**
	 * Creates a pbuffer surface of the given size; OffscreenSurface uses it.
	 */
	EGLSurface createOffscreenSurface(int width, int height) {
		return EGL14.eglCreatePbufferSurface(display, config,
				new int[] { EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE }, 0);
	}

	/**
	 * Binds the surface for both drawing and reading on the calling thread. It throws instead of
	 * returning false, so a failed bind cannot go unnoticed.
	 */
	void makeCurrent(EGLSurface surface) {
		if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
			throw new RuntimeException("eglMakeCurrent failed");
		}
	}

	/**
	 * Returns false when EGL fails to post the frame, and leaves the response to the caller.
	 */
	boolean swapBuffers(EGLSurface surface) {
		return EGL14.eglSwapBuffers(display, surface);
	}

	/**
	 * Destroys only the EGL surface; WindowSurface releases the Android Surface itself.
	 */
	void releaseSurface(EGLSurface surface) {
		EGL14.eglDestroySurface(display, surface);
	}

	public void release() {
		if (display != EGL14.EGL_NO_DISPLAY) {
			// Unbinds first so the context is no longer current on this thread when it is
			// destroyed.
			EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroyContext(display, context);
			// Frees the EGL state that the calling thread holds.
			EGL14.eglReleaseThread();
		}
		// Resetting both fields makes a second release skip the EGL calls.
		display = EGL14.EGL_NO_DISPLAY;
		context = EGL14.EGL_NO_CONTEXT;
	}
}
