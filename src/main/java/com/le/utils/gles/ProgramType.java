/*
 * Chooses TextureProgram's pair of shaders and its texture target.
 */
package com.le.utils.gles;

public enum ProgramType {
	TEXTURE_2D, TEXTURE_2D_UPDOWN_FLIP, TEXTURE_EXT
}
