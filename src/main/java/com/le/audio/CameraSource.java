/*
 * Recording controls that a capture view exposes; CameraView passes the setVideoSource value to
 * the renderer's setBitrate.
 */
package com.le.audio;

import java.io.FileOutputStream;

public abstract interface CameraSource {
	public abstract void stopRecording();

	public abstract void startRecording(FileOutputStream paramFileOutputStream);

	public abstract void setVideoSource(int paramInt);
}
