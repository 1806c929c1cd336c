/*
 * Static GL helpers: a shared identity matrix, error logging, and creation and deletion of RGBA
 * textures and of framebuffers that render into them. Every helper needs a current GLES context on
 * the calling thread.
 */
package com.le.utils.gles;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

/** Texture, framebuffer and error helpers for the renderer. */
public class GlUtils {
	/**
	 * Filled once in the static initializer and shared by all callers, so it must not be modified.
	 */
	public static final float[] IDENTITY_MATRIX = new float[16];
	static {
		Matrix.setIdentityM(IDENTITY_MATRIX, 0);
	}

	public static void checkGlError(String op) {
		int error = GLES20.glGetError();
		// Only logs the error as hex; the caller carries on.
		if (error != GLES20.GL_NO_ERROR) {
			Log.e("GlUtils", op + ": glError 0x" + Integer.toHexString(error));
		}
	}

	public static int createTexture(int width, int height) {
		int[] tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
		// Allocates width by height RGBA storage with no pixel data (null), ready to serve as a
		// render target.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, null);
		// Linear filtering with clamp-to-edge wrapping; GLES2 needs clamp and no mipmaps for
		// textures whose sizes are not powers of two.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		checkGlError("createTexture");
		return tex[0];
	}

	public static int createFramebuffer(int texture) {
		int[] fbo = new int[1];
		GLES20.glGenFramebuffers(1, fbo, 0);
		// Binds the framebuffer only long enough to attach the texture, then unbinds it, so the
		// default framebuffer is still bound when the method returns.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
				texture, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		checkGlError("createFramebuffer");
		return fbo[0];
	}

	public static void deleteTexture(int texture) {
		GLES20.glDeleteTextures(1, new int[] { texture }, 0);
	}

	public static void deleteFramebuffer(int framebuffer) {
		GLES20.glDeleteFramebuffers(1, new int[] { framebuffer }, 0);
	}
}
