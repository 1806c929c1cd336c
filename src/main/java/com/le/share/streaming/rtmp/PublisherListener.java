package com.le.share.streaming.rtmp;

/**
 * Publisher event listener (callback interface)
 */
public interface PublisherListener {
	/**
	 * Called on stop streaming, RTMP connection still active
	 */
	public void onStopped();

	/**
	 * Called with the result of starting the stream
	 */
	public void onStartResult(boolean success);

	/**
	 * Called with the result of a connection attempt
	 */
	public void onConnected(boolean success);

	/**
	 * Called on close
	 */
	public void onClosed();

	/**
	 * fps, bitrate and duration are passed through without units fixed here.
	 */
	public void onVideoStats(int fps, long bitrate, long duration);

	public void onAudioStats(int fps, long bitrate, long duration);

	public void onFirstVideoSent();

	public void onSendError();
}
