/*
 * Wraps a native filter handle created from a filter name. Every setter and connectTo goes through
 * getNativePtr, so a zero handle raises a RuntimeException on first use instead of being passed to
 * native code.
 */
package com.le.filter.gles;

public class Filter {
    private long nativePtr = 0;

    public Filter(String name) {
        nativePtr = newfilter(name);
    }

    public final long getNativePtr() {
        if (nativePtr == 0) {
            throw new RuntimeException("nativePtr null");
        }
        return nativePtr;
    }

    public final void setIntParameter(String key, int value) {
        setparameterint(getNativePtr(), key, value);
    }

    public final void setFloatParameter(String key, float value) {
        setparameterfloat(getNativePtr(), key, value);
    }

    /**
     * Both handles are checked; this filter is the source and out is the target of the native
     * connect.
     */
    public final void connectTo(Filter out) {
        connect(getNativePtr(), out.getNativePtr());
    }

    public native long newfilter(String filtername);

    public native void connect(long fromfilter, long tofilter);

    public native void setparameterint(long filter, String key,
                                       int value);

    public native void setparameterfloat(long filter, String key,
                                         float value);

}
