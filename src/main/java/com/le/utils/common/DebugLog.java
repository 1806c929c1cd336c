package com.le.utils.common;

/** The LogUtils logger under the name these callers use. */
public class DebugLog extends LogUtils {
}
