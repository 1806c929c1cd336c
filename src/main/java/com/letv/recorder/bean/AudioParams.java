/*
 * Mutable holder for a push's audio gain: the gain starts at 1.0 with gain off, and the setters
 * store values without checking their range.
 */
package com.letv.recorder.bean;

/** Audio settings of a push: the volume gain (1 = unchanged) and whether it is applied. */
public class AudioParams {
	private float volumeGain = 1.0f;
	private boolean enableVolumeGain = false;

	public boolean isEnableVolumeGain() {
		return enableVolumeGain;
	}

	public void setEnableVolumeGain(boolean enable) {
		enableVolumeGain = enable;
	}

	public float getVolumeGain() {
		return volumeGain;
	}

	public void setVolumeGain(float gain) {
		volumeGain = gain;
	}
}
