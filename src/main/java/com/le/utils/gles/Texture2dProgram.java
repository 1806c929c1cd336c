/*
 * The same program as TextureProgram, built from a ProgramType.
 */
package com.le.utils.gles;

/** TextureProgram under the name the encoder uses. */
public class Texture2dProgram extends TextureProgram {
	public Texture2dProgram(ProgramType type) {
		super(type);
	}
}
