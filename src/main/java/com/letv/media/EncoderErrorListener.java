/*
 * Reacts to encoder state: any value other than 1000 reports error code 0 through the owner's
 * callback and stops the encoder.
 */
package com.letv.media;

import com.le.encoder.EncoderStateListener;
import com.letv.recorder.util.LeLog;

final class EncoderErrorListener implements EncoderStateListener {
	final CameraRecordDevice owner;
	EncoderErrorListener(CameraRecordDevice owner) {
		this.owner=owner;
	}
	@Override
	public void onEncoderState(int arg0) {
		if (arg0 != 1000) {
			LeLog.w("硬编出错,停止编码");
			owner.recorderCallback.onError("推流失败,硬编出错",0);
			owner.glView.stopEncoder();
		}
	}

}
