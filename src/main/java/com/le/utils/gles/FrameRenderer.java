/*
 * Draws one texture as a quad that fills the viewport. The constructor fills direct float buffers
 * with the quad's corners and its texture coordinates. drawTexture binds the TextureProgram's
 * locations and target, draws a triangle strip of four vertices, then unbinds everything.
 * drawFrame calls it with the identity MVP matrix. setInsets reshapes the quad for all later
 * draws.
 */
package com.le.utils.gles;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport with a TextureProgram. Returns the GL error of the draw
 * (0 = drawn).
 */
public class FrameRenderer {
	/**
	 * Texture coordinates in strip order: bottom-left, bottom-right, top-left, top-right, matching
	 * the vertices.
	 */
	private static final float[] TEX_COORDS = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };
	private final TextureProgram program;
	/**
	 * Clip-space corners, x before y, in the same strip order; setInsets edits this array and
	 * copies it into the buffer again.
	 */
	private final float[] vertices = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
	private final FloatBuffer vertexBuffer = floats(8);
	private final FloatBuffer texBuffer = floats(8);

	public FrameRenderer(TextureProgram program) {
		this.program = program;
		// put leaves the position at the end, so position(0) rewinds and GL reads from the first
		// float.
		texBuffer.put(TEX_COORDS).position(0);
		vertexBuffer.put(vertices).position(0);
	}

	private static FloatBuffer floats(int n) {
		// GL reads vertex arrays from native memory, so the buffers are direct and in native byte
		// order; n floats need n * 4 bytes.
		return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public TextureProgram getProgram() {
		return program;
	}

	/** Moves the quad's edges outwards (negative) or inwards: left/right, then top/bottom. */
	public void setInsets(float left, float right, float top, float bottom) {
		// A positive value moves an edge past the viewport border. For example, left 0.1 puts both
		// left corners at x -1.1, while -0.1 puts them at -0.9.
		vertices[0] = vertices[4] = -1f - left;
		vertices[2] = vertices[6] = 1f + right;
		vertices[5] = vertices[7] = 1f + top;
		vertices[1] = vertices[3] = -1f - bottom;
		// Refills the buffer from index 0 and rewinds it, so the next draw uses the new corners.
		vertexBuffer.put(vertices).position(0);
	}

	public int createTexture() {
		return program.createTexture();
	}

	public int drawFrame(int texture, float[] texMatrix, int width, int height) {
		return drawTexture(GlUtils.IDENTITY_MATRIX, texture, texMatrix, width, height);
	}

	public int drawTexture(float[] mvpMatrix, int texture, float[] texMatrix, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		GLES20.glUseProgram(program.program);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(program.target, texture);
		GLES20.glUniformMatrix4fv(program.mvpLoc, 1, false, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(program.texMatrixLoc, 1, false, texMatrix, 0);
		GLES20.glEnableVertexAttribArray(program.positionLoc);
		// Two floats per vertex, with a stride of 8 bytes.
		GLES20.glVertexAttribPointer(program.positionLoc, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
		GLES20.glEnableVertexAttribArray(program.texCoordLoc);
		GLES20.glVertexAttribPointer(program.texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texBuffer);
		// Four vertices in strip order form two triangles that cover the quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(program.positionLoc);
		GLES20.glDisableVertexAttribArray(program.texCoordLoc);
		GLES20.glBindTexture(program.target, 0);
		GLES20.glUseProgram(0);
		// glGetError returns the first error recorded since the last check, so an error left by
		// earlier GL calls also shows up here.
		return GLES20.glGetError();
	}

	/** Frees the program when asked to (a lost context has already freed it). */
	public void release(boolean doEglCleanup) {
		if (doEglCleanup) {
			program.release();
		}
	}
}
