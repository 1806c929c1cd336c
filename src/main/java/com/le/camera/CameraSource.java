/*
 * Extends the audio package's CameraSource with a setter for an int mode.
 */
package com.le.camera;

/** A video source the RTMP capture is built on; the mode carries the video bitrate. */
public interface CameraSource extends com.le.audio.CameraSource {
	void setMode(int mode);
}
