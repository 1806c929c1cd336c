package com.le.utils.common;

/** The LogUtils logger under the name these callers use. */
public class LeLogger extends LogUtils {
}
