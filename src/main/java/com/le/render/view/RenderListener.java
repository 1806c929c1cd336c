package com.le.render.view;

import com.le.camera.SurfaceCreatedListener;

/** Told when the preview renderer made the camera texture, so the camera can be attached to it. */
public interface RenderListener extends SurfaceCreatedListener {
}
