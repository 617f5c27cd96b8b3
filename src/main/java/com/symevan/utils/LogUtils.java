package com.symevan.utils;

import android.util.Log;

/**
 * The SDK's debug log, off until BTPrinter.showLog(true).
 */
public final class LogUtils {

    private static boolean debugEnable = false;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void d(String tag, String msg) {
        if (debugEnable) {
            Log.d(tag, msg);
        }
    }
}
