/*
 * Holds the landscape flag that publish logs and forwards the log auto-upload switch;
 * setUseLanscape returns this for chaining.
 */
package com.letv.recorder.controller;

import com.letv.statistics.CameraErrorReporter;

public class RecorderContext {
	private boolean useLandscape = false;

	public boolean isUseLanscape() {
		return useLandscape;
	}

	public void setAutoUpdateLogFile(boolean autoSend) {
		CameraErrorReporter.setAutoUpdateLogFile(autoSend);
	}

	public RecorderContext setUseLanscape(boolean use) {
		useLandscape = use;
		return this;
	}
}
