/*
 * Declares static native calls for a software H.264 encoder: h264_encoder_init returns a long
 * session handle, and the other four calls take that handle as their first argument.
 */
package com.le.encoder.sw;

public class X264Encoder {
	
	public static native long h264_encoder_init(int width,int height,int fps, int bitrate);
    public static native int h264_encoder_set_yuv(long sessionaddr,byte[] yuv, int length, int index);
    public static native int h264_get_yuv_buffer_state(long session);
    public static native int h264_encoder_get_streaming(long sessionaddr,byte[] h264);
    public static native void h264_encoder_stop(long sessionaddr);

}
