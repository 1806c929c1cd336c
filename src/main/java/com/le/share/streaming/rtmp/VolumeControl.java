package com.le.share.streaming.rtmp;

final class VolumeControl {
	public float gain;

	public boolean muted;

	final RtmpPublisher publisher;

	private VolumeControl(RtmpPublisher outer) {
		publisher = outer;
		gain = 1.0f;
		muted = false;
	}

	// package-level entry point to the private constructor
	VolumeControl(RtmpPublisher outer, byte unused) {
		this(outer);
	}

}
