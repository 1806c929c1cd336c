/*
 * Single-int callback for the preview's render state.
 */
package com.le.render;

/** Render state of the GL preview (0 = fine, else a GL error). */
public interface RenderStateListener {
	void onRenderState(int state);
}
