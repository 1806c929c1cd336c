package com.le.share.streaming.rtmp;

/**
 * Publisher event listener (callback interface)
 */
public interface PublisherListener {
	/**
	 * Called on stop streaming, RTMP connection still active
	 */
	public void onRtmpStopped();

	/**
	 * Called with the result of starting the stream
	 */
	public void onRtmpStarted(boolean success);

	/**
	 * Called with the result of a connection attempt
	 */
	public void onRtmpConnected(boolean success);

	/**
	 * Called on close
	 */
	public void onRtmpDisconnected();

	/**
	 * Frames, bytes and the queue delay (ms) of a queue purge.
	 */
	public void onRtmpVideoFrameDropped(int frames, long bytes, long delayMs);

	public void onRtmpAudioFrameDropped(int frames, long bytes, long delayMs);

	public void onFirstVideoFramePushed();

	public void onRtmpError();
}
