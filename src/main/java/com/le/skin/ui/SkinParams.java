/*
 * Holds the settings the push skin passes to the publisher: a landscape flag, off by default, and
 * a video size that defaults to 640 by 480.
 */
package com.le.skin.ui;

/** What the push skin sets up the publisher with (styleable publisher_skin, or set in code before initPublish). */
public class SkinParams {
	private boolean lanscape;
	/**
	 * The setters store width and height exactly as given, with no range check.
	 */
	private int videoWidth = 640;
	private int videoHeight = 480;

	public boolean isLanscape() {
		return lanscape;
	}

	public void setLanscape(boolean lanscape) {
		this.lanscape = lanscape;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}
}
