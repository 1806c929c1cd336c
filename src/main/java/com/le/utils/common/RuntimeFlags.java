/*
 * Holds one process-wide boolean switch, which stays off until setEnabled(true) is called.
 */
package com.le.utils.common;

public final class RuntimeFlags {
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
