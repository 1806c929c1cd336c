/*
 * Holds a native pipeline handle and the frame size, and runs each frame: draw lets the subclass
 * update its filters, then renders through the native ondraw. The shared currentFilter is the
 * beauty stage, and applyBeauty swaps it between a default filter and a skin-beautification
 * filter. Subclasses must set pipelinePtr and currentFilter in their constructors; until then they
 * stay 0 and null.
 */
package com.le.filter.gles;

public class RenderPipeline {
    protected long pipelinePtr = 0;
    protected String name;
    protected int width;
    protected int height;
    protected int texture;

    /**
     * True while currentFilter is the skin-beautification filter, so the filter is built once
     * rather than every frame.
     */
    protected boolean beautyActive;
    protected int flags = 0;
    protected Filter currentFilter;

    public RenderPipeline(String name, int width, int height, int texture, int flags) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.texture = texture;
        this.beautyActive = false;
        this.currentFilter = null;
        this.flags = flags;
    }

    /**
     * Examples: 0→40 installs the beauty filter, 40→60 only updates its intensity, and 60→0
     * restores a default filter; zero while inactive and any negative value change nothing.
     */
    protected final void applyBeauty(int skinIntensity) {
        if (skinIntensity == 0 && beautyActive) {
            Filter filter = new Filter("DefaultFilter");
            replaceFilter(currentFilter.getNativePtr(), filter.getNativePtr());
            currentFilter = filter;

            beautyActive = false;
        } else if (skinIntensity > 0) {
            if (!beautyActive) {
                Filter filter = new Filter("SkinBeautificationFilter");
                filter.setIntParameter("intensity", skinIntensity);
                replaceFilter(currentFilter.getNativePtr(), filter.getNativePtr());
                currentFilter = filter;

                beautyActive = true;
            } else {
                currentFilter.setIntParameter("intensity", skinIntensity);
            }
        }
    }

    /**
     * The base version throws, so draw works only through a subclass override.
     */
    protected void updateFilters(String passKey, String blendKey, float alphaIntensity, int skinIntensity) {
        throw new RuntimeException("should not reach here!");
    }

    public final void replaceFilter(long currentNativePtr, long newFilterNativePtr) {
        FilterBridge.replace(pipelinePtr, currentNativePtr, newFilterNativePtr);
    }

    public final void addFilter(Filter filter) {
        FilterBridge.add(pipelinePtr, filter.getNativePtr());
    }

    public final int draw(String passKey, String blendKey, float alphaIntensity, int textureId, int skinIntensity) {
        // Filters are updated before rendering so this frame already uses the new settings.
        updateFilters(passKey, blendKey, alphaIntensity, skinIntensity);

        return FilterBridge.ondraw(pipelinePtr, textureId, width, height);
    }


    public final void release() {
        FilterBridge.release(pipelinePtr, true);
        // Cleared after the native release, so later calls pass 0 rather than the released handle.
        pipelinePtr = 0;
    }
}
