/*
 * Builds a native pipeline as a chain of three filters. The chain runs from format conversion to
 * the beauty slot that the base class manages, then to a named pass filter. On each draw it
 * updates beauty and swaps the pass filter whenever the requested name differs from the current
 * one.
 */
package com.le.filter.gles;

public final class BasicRenderPipeline extends RenderPipeline {
    private Filter currentFilter2;
    private String currentName;

    public BasicRenderPipeline(String passKey, int width, int height, int textureID, int flags) {
        super(passKey, width, height, textureID, flags);
        // The handle must exist before any addFilter call, because addFilter passes pipelinePtr to
        // the native add.
        pipelinePtr = FilterBridge.createrenderpipeline();

        // YUV格式变换（不能移除）
        Filter format = new Filter("FormatFilter");
        format.setIntParameter("tex0", texture);
        format.setIntParameter("input_width", width);
        format.setIntParameter("input_height", height);
        format.setIntParameter("frame_type", 3);
        addFilter(format);

        currentFilter = new Filter("DefaultFilter");
        addFilter(currentFilter);

        currentName = "DefaultFilter";
        currentFilter2 = new Filter(currentName);
        addFilter(currentFilter2);

        format.connectTo(currentFilter);
        currentFilter.connectTo(currentFilter2);
    }

    @Override
    protected final void updateFilters(String passKey, String blendKey, float alphaIntensity, int skinIntensity) {
        applyBeauty(skinIntensity);
        // Comparing with currentName means a repeated key makes no native call, and a null key
        // keeps the current filter; e.g. "WarmFilter" after "DefaultFilter" replaces the third
        // filter.
        if (passKey != null && !passKey.equals(this.currentName)) {
            Filter filter = new Filter(passKey);
            replaceFilter(currentFilter2.getNativePtr(), filter.getNativePtr());
            currentFilter2 = filter;

            currentName = passKey;
        }
    }
    
}
