/*
 * Immutable pair of push audio settings; StreamingBuilder defaults it to 44100 Hz and 64000 bit/s.
 */
package com.le.share.streaming;

/** Audio of an RTMP push: sample rate (Hz) and AAC bitrate (bit/s). */
public class AudioConfig {
	public final int sampleRate;
	public final int bitrate;

	public AudioConfig(int sampleRate, int bitrate) {
		this.sampleRate = sampleRate;
		this.bitrate = bitrate;
	}
}
