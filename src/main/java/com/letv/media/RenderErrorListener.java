/*
 * Reacts to render state: any nonzero value reports error code 1 through the owner's callback and
 * stops the owner's GL preview.
 */
package com.letv.media;

import com.le.render.RenderStateListener;
import com.letv.recorder.util.LeLog;

final class RenderErrorListener implements RenderStateListener {
	final CameraRecordDevice owner;
	RenderErrorListener(final CameraRecordDevice owner) {
		this.owner=owner;
	}

	@Override
	public void onRenderState(int arg0) {
		if (arg0 != 0) {
			LeLog.w("GL渲染出错");
			owner.recorderCallback.onError("GL预览错误", 1);
			owner.glView.stopPreview();
		}
	}
}
