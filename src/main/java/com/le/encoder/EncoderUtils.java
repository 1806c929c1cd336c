package com.le.encoder;

import android.os.Build;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

public class EncoderUtils
{

    private static LinkedList deviceModels = new LinkedList();
    private static int compatFlags = 0;
    private static boolean nativeReady = false;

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

    /**
     * Both buffers must be backed by arrays, because array() throws on buffers that are not.
     */
    public static void convertRgbaToYuv420p(ByteBuffer rgb, ByteBuffer yuv, int width, int height)
    {
        convertrgba2yuv420p(rgb.array(), yuv.array(), width, height);
    }

    public static boolean isNativeReady()
    {
        return nativeReady;
    }

    public static void clearNativeReady()
    {
        nativeReady = false;
    }

    /**
     * Matches when the lower-cased Build.MODEL contains any registered name, ignoring case. An
     * empty list gives false.
     */
    public static boolean isDeviceListed()
    {
        boolean result = false;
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
