/*
 * Draws the same way as FrameRenderer, but its constructor accepts only a Texture2dProgram.
 */
package com.le.utils.gles;

/** FrameRenderer under the name the encoder uses. */
public class FullFrameRect extends FrameRenderer {
	public FullFrameRect(Texture2dProgram program) {
		super(program);
	}
}
