/*
 * Builds a GLES2 program from fixed shader sources chosen by ProgramType and looks up its
 * attribute and uniform locations. These are package-private so FrameRenderer can draw with them.
 * The vertex shader multiplies the position by the MVP matrix and the texture coordinate by the
 * texture matrix. The flip variant then mirrors y, and the external type switches to a
 * samplerExternalOES fragment shader and the external texture target. Construction, createTexture
 * and release need a current GLES context.
 */
package com.le.utils.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/** GLES2 program drawing one texture (2D, 2D flipped upside down, or external camera). */
public class TextureProgram {
	/**
	 * Only the xy part of the transformed texture coordinate is passed to the fragment shader.
	 */
	private static final String VERTEX = "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\n"
			+ "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\n"
			+ "void main() {\n gl_Position = uMVPMatrix * aPosition;\n vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n";
	/**
	 * The flip happens after the texture matrix: a transformed y of 0.2 becomes 0.8, which turns
	 * the image upside down.
	 */
	private static final String VERTEX_FLIP = "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\n"
			+ "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\n"
			+ "void main() {\n gl_Position = uMVPMatrix * aPosition;\n vec2 t = (uTexMatrix * aTextureCoord).xy;\n"
			+ " vTextureCoord = vec2(t.x, 1.0 - t.y);\n}\n";
	private static final String FRAGMENT_2D = "precision mediump float;\nvarying vec2 vTextureCoord;\n"
			+ "uniform sampler2D sTexture;\nvoid main() {\n gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
	/**
	 * External textures need the OES extension and a samplerExternalOES; a sampler2D cannot read
	 * them.
	 */
	private static final String FRAGMENT_EXT = "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\n"
			+ "void main() {\n gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";

	final ProgramType type;
	/**
	 * GL_TEXTURE_EXTERNAL_OES for TEXTURE_EXT and GL_TEXTURE_2D otherwise; every bind in
	 * createTexture and FrameRenderer uses it.
	 */
	final int target;
	int program;
	int mvpLoc, texMatrixLoc, positionLoc, texCoordLoc;
	int texWidth, texHeight;

	public TextureProgram(ProgramType type) {
		this.type = type;
		target = type == ProgramType.TEXTURE_EXT ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
		// Only TEXTURE_2D_UPDOWN_FLIP takes the flipping vertex shader, and only TEXTURE_EXT takes
		// the external fragment shader.
		program = createProgram(type == ProgramType.TEXTURE_2D_UPDOWN_FLIP ? VERTEX_FLIP : VERTEX,
				type == ProgramType.TEXTURE_EXT ? FRAGMENT_EXT : FRAGMENT_2D);
		// The lookups use the variable names from the shader sources, so renaming a shader
		// variable means changing it here too; a name the program lacks gives -1.
		positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
		mvpLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
	}

	/** Size of the source texture (used by programs that sample neighbours). */
	public void setTexSize(int width, int height) {
		texWidth = width;
		texHeight = height;
	}

	/**
	 * Creates a texture for this program's target with linear filtering and clamp-to-edge
	 * wrapping, and leaves it bound; it allocates no storage.
	 */
	public int createTexture() {
		int[] tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		GLES20.glBindTexture(target, tex[0]);
		GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GlUtils.checkGlError("createTexture");
		return tex[0];
	}

	public void release() {
		GLES20.glDeleteProgram(program);
		// Zero marks the program as released, and glDeleteProgram ignores 0, so a second release
		// deletes nothing.
		program = 0;
	}

	private static int loadShader(int kind, String source) {
		int shader = GLES20.glCreateShader(kind);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private static int createProgram(String vertex, String fragment) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertex));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragment));
		// The shaders stay attached after linking; checkGlError logs any GL error raised while
		// building the program.
		GLES20.glLinkProgram(program);
		GlUtils.checkGlError("createProgram");
		return program;
	}
}
