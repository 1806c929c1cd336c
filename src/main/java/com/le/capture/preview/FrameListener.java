package com.le.capture.preview;

import com.le.camera.CameraSource;

/** The preview view that feeds frames to the RTMP capture. */
public interface FrameListener extends CameraSource {
}
