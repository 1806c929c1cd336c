/*
 * Plain mutable holder of microphone capture settings; each field starts at zero.
 */
package com.le.audio;

/** Microphone format: sample rate, AudioFormat encoding, channel config and buffer size. */
public class AudioConfig {
	public int sampleRate;
	public int audioFormat;
	public int channelConfig;
	public int bufferSize;
}
