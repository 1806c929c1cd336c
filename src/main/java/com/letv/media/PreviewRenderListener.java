/*
 * Connects the renderer to the camera. Once the renderer has created the surface, the
 * SurfaceTexture goes to the owner's camera helper, then the owner's start runs, then the owner's
 * optional surface listener is told.
 */
package com.letv.media;

import android.graphics.SurfaceTexture;

import com.le.render.view.RenderListener;
import com.letv.recorder.util.LeLog;

/** When the renderer made the camera texture: hands it to the camera and starts its preview. */
final class PreviewRenderListener implements RenderListener {
	final CameraRecordDevice owner;

	PreviewRenderListener(CameraRecordDevice owner) {
		this.owner = owner;
	}

	@Override
	public void onSurfaceCreated(SurfaceTexture surfaceTexture) {
		LeLog.d("预览纹理已创建,开启摄像头预览");
		owner.cameraHelper.setPreviewTexture(surfaceTexture);
		owner.start();
		if (owner.surfaceCreatedListener != null) {
			owner.surfaceCreatedListener.onGLSurfaceCreatedListener();
		}
	}
}
