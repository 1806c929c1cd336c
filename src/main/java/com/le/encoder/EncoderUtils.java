/*
 * Static helpers shared by the encoders: a compat flag and a device-model list that select
 * workarounds or the software encoder, a streaming state flag, and native RGBA to YUV420p
 * conversion. All of it lives in static fields, so every caller in the process shares it.
 */
package com.le.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

public class EncoderUtils
{

    private static LinkedList deviceModels = new LinkedList();
    private static int compatFlags = 0;
    private static boolean nativeReady = false;
    /**
     * Volatile so each read sees the latest write from any thread.
     */
    private static volatile int encodeState = 0;

    public EncoderUtils()
    {
    }

    public static void setCompatFlags(int compatFlags)
    {
        EncoderUtils.compatFlags = compatFlags;
    }

    public static void addDeviceModel(String model)
    {
        deviceModels.add(model);
    }

    public static void convertRgbaToYuv420p(ByteBuffer rgb, ByteBuffer yuv, int width, int height)
    {
        convertrgba2yuv420p(rgb.array(), yuv.array(), width, height);
    }

    /**
     * Either buffer may be direct (glReadPixels needs a direct one); those are copied through
     * arrays for the native conversion.
     */
    public static void rgbaToYuv(ByteBuffer rgba, ByteBuffer yuv, int width, int height)
    {
        if (rgba.hasArray() && yuv.hasArray()) {
            convertRgbaToYuv420p(rgba, yuv, width, height);
            return;
        }
        // Sizes are 4 bytes per pixel in and 1.5 out (a full Y plane plus quarter-size U and V),
        // so 640x480 needs 1,228,800 and 460,800 bytes. rgba must have that many bytes remaining,
        // and both buffers are rewound afterwards.
        byte[] in = new byte[width * height * 4];
        byte[] out = new byte[width * height * 3 / 2];
        rgba.get(in).rewind();
        convertrgba2yuv420p(in, out, width, height);
        yuv.put(out).rewind();
    }

    /**
     * The software (x264) encoder is used when the compat flag asks for it or the device has no
     * H.264 MediaCodec encoder.
     */
    public static boolean useX264Encoder()
    {
        if (compatFlags == 1)
            return true;
        // Returns false at the first encoder that reports video/avc; only when none does is x264
        // chosen.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder())
                continue;
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type))
                    return false;
            }
        }
        return true;
    }

    /** 1 while the RTMP publisher streams; frames are encoded only then. */
    public static void setStreamingState(int state)
    {
        encodeState = state;
    }

    public static int getEncodeState()
    {
        return encodeState;
    }

    public static boolean isNativeReady()
    {
        return nativeReady;
    }

    public static void clearNativeReady()
    {
        nativeReady = false;
    }

    public static boolean isDeviceListed()
    {
        boolean result = false;
        // Both sides are lowercased and an entry only has to appear somewhere in the model, so
        // entry "ab1" matches model "XAB12".
        String model = Build.MODEL.toLowerCase();
        Iterator iter = deviceModels.iterator();
        do
        {
            if(!iter.hasNext())
                break;
            String device = (String)iter.next();
            if(!model.contains(device.toLowerCase()))
                continue;
            result = true;
            break;
        } while(true);
        return result;
    }

    private static native void convertrgba2yuv420p(byte rgb[], byte yuv[], int width, int height);

    public static void clearDeviceModels()
    {
        deviceModels.clear();
    }

    public static int getCompatFlags()
    {
        return compatFlags;
    }

}
