/*
 * Delivers CameraView callbacks to its listeners on the thread that called startLiveStream, which
 * built this handler, keyed by message what: 0 is encoder status, 1 a new SurfaceTexture, 6 a
 * camera event.
 */
package com.le.camera;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;

import com.le.utils.common.EventListener;
import com.le.utils.common.LogUtil;

import java.lang.ref.WeakReference;

final class CameraHandler extends Handler {
	/**
	 * A weak reference so queued messages do not keep the view alive; once the view is collected,
	 * messages are dropped.
	 */
	WeakReference<CameraView> viewRef;

	CameraHandler(CameraView view) {
		viewRef = new WeakReference<CameraView>(view);
	}

	public final void handleMessage(Message paramMessage) {
		CameraView localCameraView = this.viewRef.get();
		if (localCameraView == null) {
			return;
		}

		switch (paramMessage.what) {

		// obj is the boxed int posted by onEncoderStatus, or by notifyError for code 6; a null
		// listener simply drops it.
		case 0: {
			if (localCameraView.encoderCallback != null) {
				localCameraView.encoderCallback.onEncoderStatus((Integer) paramMessage.obj);
			}
			break;
		}
		case 1:
			SurfaceTexture localSurfaceTexture = (SurfaceTexture) paramMessage.obj;
			LogUtil.info("CameraGLView", "onGLSurfaceCreatedListener " + localCameraView.frameListener);

			if (localCameraView.frameListener != null) {
				localCameraView.frameListener.onSurfaceCreated(localSurfaceTexture);
			}
			break;

		case 5:
			Object obj = paramMessage.obj;
			EventListener eventListener = localCameraView.eventListener;
			break;

		case 6:
			if (localCameraView.cameraListener != null) {
				localCameraView.cameraListener.onCameraEvent((Integer) paramMessage.obj);
			}
			break;

		default:
			break;
		}
		super.handleMessage(paramMessage);
	}
}
