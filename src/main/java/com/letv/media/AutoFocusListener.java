/*
 * Receives autofocus results for CameraManager's touch focus; it keeps the manager but ignores the
 * result.
 */
package com.letv.media;

import android.hardware.Camera;

final class AutoFocusListener implements Camera.AutoFocusCallback {

     final CameraManager manager;

     AutoFocusListener(CameraManager manager) {
          this.manager = manager;
     }

     @Override
     public final void onAutoFocus(boolean success, Camera camera) {
     }
}
