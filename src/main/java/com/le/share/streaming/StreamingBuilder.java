/*
 * Fluent builder: each setter stores one value and returns this. createSession hands the builder
 * to StreamSession, which reads video, audio, publisher and audioConfig.
 */
package com.le.share.streaming;

import android.content.Context;
import android.hardware.Camera;

import com.le.share.streaming.rtmp.RtmpPublisher;

/** Collects what an RTMP push session is built from. */
public class StreamingBuilder {
	Camera camera;
	Context context;
	RtmpPublisher publisher;
	/**
	 * Both are false until withVideo or withAudio is called; a session with neither does nothing
	 * on start.
	 */
	boolean video, audio;
	/**
	 * Defaults to 44100 Hz and 64000 bit/s unless setAudioConfig replaces it.
	 */
	AudioConfig audioConfig = new AudioConfig(44100, 64000);

	public static StreamingBuilder create() {
		return new StreamingBuilder();
	}

	public StreamingBuilder setCamera(Camera camera) {
		this.camera = camera;
		return this;
	}

	public StreamingBuilder setContext(Context context) {
		this.context = context;
		return this;
	}

	public StreamingBuilder setPublisher(RtmpPublisher publisher) {
		this.publisher = publisher;
		return this;
	}

	public StreamingBuilder withVideo() {
		video = true;
		return this;
	}

	public StreamingBuilder withAudio() {
		audio = true;
		return this;
	}

	public StreamingBuilder setAudioConfig(AudioConfig config) {
		audioConfig = config;
		return this;
	}

	public StreamSession createSession() {
		return new StreamSession(this);
	}
}
