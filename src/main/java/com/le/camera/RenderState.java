/*
 * Holds frame statistics state for one renderer: a FrameStats object, a sample capacity of 100 and
 * min/max bounds set to about minus and plus 2.147e9. The package constructor ignores its byte
 * argument and only delegates to the private one.
 */
package com.le.camera;

import com.le.utils.common.FrameStats;

final class RenderState
{

    private RenderState(CameraSurfaceRenderer renderer)
    {
        this.renderer = renderer;
        stats = new FrameStats();
        sampleCapacity = 100;
        maxSamples = 100;
        sampleCount = 0;
        minValue = -2.1474836E9F;
        maxValue = 2.1474836E9F;
    }

    RenderState(CameraSurfaceRenderer renderer, byte byte0)
    {
        this(renderer);
    }

    final CameraSurfaceRenderer renderer; 
    private FrameStats stats; 
    private final int sampleCapacity; 
    private final int maxSamples; 
    private int sampleCount;
    private float minValue; 
    private float maxValue; 
}
