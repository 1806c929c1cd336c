/*
 * Single-method callback for the encoder's integer state codes.
 */
package com.le.encoder;

/** Encoder states as the GL view's owner receives them (codes as EncoderListener). */
public interface EncoderStateListener {
	void onEncoderState(int state);
}
