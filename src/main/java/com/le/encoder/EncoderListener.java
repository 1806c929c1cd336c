/*
 * Single-method callback for the encoder's integer status codes.
 */
package com.le.encoder;

/** Encoder states: 1000 ready, 1001 audio failed, 1002 stopped, 1003 prepare failed, 2000+n sync. */
public interface EncoderListener {
	void onEncoderStatus(int status);
}
