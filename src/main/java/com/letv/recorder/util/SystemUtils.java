/*
 * Static store of app and device details. setContext caches the package name, version code and
 * telephony device id from a Context. The getters return those cached values or read Build fields
 * directly. Until setContext runs, the cached fields keep their initial values.
 */
package com.letv.recorder.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class SystemUtils {
    private static String packageName = "";
    private static int appVersion = 0;
    private static String deviceId = "";
    private static String deviceSerial = "";

    public static void setContext(Context context) {
        packageName = context.getPackageName();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            // If the package lookup fails, the stack trace is printed and appVersion keeps its
            // previous value.
            appVersion = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The string "phone" is the value of Context.TELEPHONY_SERVICE.
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        deviceId = tm.getDeviceId();
    }

    public static String getSDKVersion() {
        return "2.1.1";
    }

    public static String getPackageName() {
        return packageName;
    }

    public static int getAPPVersion() {
        return appVersion;
    }

    public static String getPhoneType() {
        return Build.MODEL;
    }

    public static String getSystemSDK() {
        return Build.VERSION.SDK;
    }

    public static String getPaoneID() {
        // Joins the cached device id with the hardware serial, and stores the result in
        // deviceSerial again on every call.
        deviceSerial = deviceId + Build.SERIAL;
        return deviceSerial;
    }

    public static String getCPUType() {
        StringBuilder type = new StringBuilder();
        // From Lollipop it lists every supported ABI; older builds report only the primary and
        // secondary ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_ABIS) {
                type.append(abi + ",");
            }
            // Drops the trailing comma; for example, "arm64-v8a,armeabi-v7a," becomes
            // "arm64-v8a,armeabi-v7a".
            type.deleteCharAt(type.length() - 1);
        } else {
            type.append(Build.CPU_ABI + "," + Build.CPU_ABI2);
        }
        return type.toString();
    }

    public static String getCPUTypeOne() {
        return Build.CPU_ABI;
    }

    public static String getPhoneName() {
        return Build.MANUFACTURER;
    }
}
