/*
 * Front end for the native render pipeline. The constructor picks a pipeline class from flags, and
 * render forwards each frame's parameters to that pipeline's draw. The static natives are the
 * pipeline operations that the RenderPipeline classes call with their own handle.
 */
package com.le.filter.gles;

public class FilterBridge {
    private RenderPipeline pipeline = null;

    public FilterBridge(String passKey, int width, int height, int textureID, int flags) {
        // Only bit 0 of flags decides: flags 1 or 3 give the basic single-pass pipeline, while 0
        // or 2 give the two-filter transition pipeline.
        pipeline = ((flags != 0) && ((flags & 1) != 0)) ?
                   new BasicRenderPipeline(passKey, width, height, textureID, flags) :
                   new TransitionRenderPipeline(passKey, width, height, textureID, flags);
    }
    
    public static native long createrenderpipeline();

    public static native void release(long ptr, boolean all);

    public static native int ondraw(long ptr, int texture, int width, int height);

    public static native void add(long ptr, long fp);

    public static native void replace(long ptr, long outfp, long newfp);
    
    public final void release() {
        pipeline.release();
    }

    public final int render(String passKey, String blendKey, float aglphaIntensity, int textureID, int skinIntensity) {
        return pipeline.draw(passKey, blendKey, aglphaIntensity, textureID, skinIntensity);
    }
}
