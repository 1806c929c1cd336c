/*
 * Mutable holder for video encoding settings that supports copying, comparison of all four fields
 * and a readable summary.
 */
package com.le.share.streaming;

public final class VideoFormat 
{
	/**
	 * Shared instance whose fields are public and mutable, so a change made through it is seen by
	 * every user.
	 */
	public static final VideoFormat DEFAULT_CONFIG = new VideoFormat(176, 144, 20, 500000);
	
    public int frameRate=0;
    public int bitrate=0;
    public int width=0;
    public int height=0;
    
    public VideoFormat() {
    }

    private VideoFormat(int width, int height, int frameRate, int bitrate) {
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    public final VideoFormat copy()
    {
        return new VideoFormat(width, height, frameRate, bitrate);
    }
    public final boolean sameAs(VideoFormat other) {
    	if (other != null) {
    		// All four fields must match; a null argument gives false.
    		return ((other.width == width) && (other.height == height)) && ((other.frameRate == frameRate) && (other.bitrate == bitrate));
    	}
        return false;
    }

    @Override
    public final Object clone() {
        return copy();
    }
    
    @Override
    public final String toString() {
        // Bitrate is divided by 1000 with truncation; e.g. DEFAULT_CONFIG prints "176x144 px, 20
        // fps, 500 kbps".
        return new StringBuilder(String.valueOf(width)).append("x").append(height)
                .append(" px, ").append(frameRate).append(" fps, ")
                .append(bitrate / 1000).append(" kbps").toString();
    }
}
