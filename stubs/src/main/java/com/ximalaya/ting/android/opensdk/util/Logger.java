// Stand-in for the maker's SDK log helper: writes to android.util.Log.
package com.ximalaya.ting.android.opensdk.util;

import android.util.Log;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

public class Logger {
    private static final String TAG = "Logger";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void e(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * Throws only in debug builds; otherwise the message is logged.
     */
    public static void throwRuntimeException(String msg) {
        if (ConstantsOpenSdk.isDebug) {
            throw new RuntimeException(msg);
        }
        Log.e(TAG, String.valueOf(msg));
    }
}
