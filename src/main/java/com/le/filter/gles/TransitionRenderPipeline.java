/*
 * Builds a native graph in which format conversion feeds the beauty slot. The beauty slot fans out
 * to a primary and a second named filter, and both outputs meet in a wipe filter. Each draw
 * updates beauty, swaps either named filter when its key changes, and sets the wipe percentage to
 * alphaIntensity.
 */
package com.le.filter.gles;

public final class TransitionRenderPipeline extends RenderPipeline {
    private Filter currentFilter3;
    private Filter secondFilter;
    private Filter wipeFilter;

    private String currentName;
    private String secondName;

    public TransitionRenderPipeline(String passKey,int width, int height, int textureID, int flags) {
        super(passKey, width, height, textureID, flags);
        pipelinePtr = FilterBridge.createrenderpipeline();

        //YUV格式变换（不能移除）
        Filter format = new Filter("FormatFilter");
        format.setIntParameter("tex0", texture);
        format.setIntParameter("input_width", width);
        format.setIntParameter("input_height", height);
        format.setIntParameter("frame_type", 3);
        addFilter(format);

        currentFilter = new Filter("DefaultFilter");
        addFilter(currentFilter);

        currentName = "DefaultFilter";
        currentFilter3 = new Filter(currentName);
        addFilter(currentFilter3);

        secondName = "DefaultFilter";
        secondFilter = new Filter(secondName);
        addFilter(secondFilter);

        // 滤镜混合
        wipeFilter = new Filter("GLWipeFilter");
        // Starts at 1.0 until the first draw overwrites it with alphaIntensity.
        wipeFilter.setFloatParameter("percentage", 1.0f);
        addFilter(wipeFilter);

        format.connectTo(currentFilter);
        currentFilter.connectTo(currentFilter3);

        // Both branches read the beauty stage's output, so the primary and second filters see the
        // same input.
        currentFilter.connectTo(secondFilter);

        currentFilter3.connectTo(wipeFilter);
        secondFilter.connectTo(wipeFilter);
    }

    @Override
    protected final void updateFilters(String passKey, String blendKey, float alphaIntensity, int skinIntensity) {
        applyBeauty(skinIntensity);
        // The primary filter changes only when alphaIntensity is nonzero, and the second only when
        // it is not exactly 1.0; e.g. alpha 0 updates only blendKey, alpha 1 only passKey, and 0.5
        // both.
        if (alphaIntensity != 0.0f && passKey != null && !passKey.equals(this.currentName)) {
            Filter filter = new Filter(passKey);
            replaceFilter(currentFilter3.getNativePtr(), filter.getNativePtr());
            currentFilter3 = filter;

            currentName = passKey;
        }
        if (alphaIntensity != 1.0f && blendKey != null && !blendKey.equals(this.secondName)) {
            Filter filter = new Filter(blendKey);
            replaceFilter(secondFilter.getNativePtr(), filter.getNativePtr());
            secondFilter = filter;
            secondName = blendKey;
        }

        // Set on every frame, even when neither named filter changed.
        wipeFilter.setFloatParameter("percentage", alphaIntensity);
    }
}
