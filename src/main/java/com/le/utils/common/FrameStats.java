/*
 * A single public frame count that is read and written directly, with no locking.
 */
package com.le.utils.common;

/** Per-renderer frame statistics holder. */
public class FrameStats {
	public int frames;
}
