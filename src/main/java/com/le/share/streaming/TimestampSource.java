/*
 * Single-method source of a millisecond clock value.
 */
package com.le.share.streaming;

/** Clock of a push in milliseconds, used for video when the video layer asks for it (mode 2). */
public interface TimestampSource {
	long getTimeMs();
}
