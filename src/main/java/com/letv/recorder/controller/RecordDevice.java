/*
 * Abstract lifecycle for a recording device: query state, start, stop, reset and release.
 */
package com.letv.recorder.controller;

public abstract class RecordDevice {
	public abstract boolean isRecording();

	public abstract void release();

	public abstract void reset();

	public abstract boolean start();

	public abstract void stop();
}
