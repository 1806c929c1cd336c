/*
 * Keeps the GL renderer string in one static field for the whole process; it stays null until
 * setGpuRenderer is called.
 */
package com.le.utils.common;

/** What the renderer learns about the device: the GL renderer string. */
public class DeviceInfo {
	private static String gpuRenderer;

	public static void setGpuRenderer(String renderer) {
		gpuRenderer = renderer;
	}

	public static String getGpuRenderer() {
		return gpuRenderer;
	}
}
