/*
 * Forwards tagged messages to android.util.Log, dropping any whose priority is below one
 * process-wide threshold that setLevel replaces.
 */
package com.ximalaya.ting.android.xmtrace.net;

public class Logger2 {
    //为了log量控制
    private static int level = Integer.MAX_VALUE;

    public static void setLevel(int level){
        Logger2.level = level;
    }

    public static void verbose(String tag, String msg) {
        if (isLoggable(android.util.Log.VERBOSE)) {
            // Appending an empty string turns a null msg into the text "null".
            android.util.Log.v(tag, msg + "");
        }
    }

    public static void debug(String tag, String msg) {
        if (isLoggable(android.util.Log.DEBUG)) {
            android.util.Log.d(tag, msg + "");
        }
    }

    public static void info(String tag, String msg) {
        if (isLoggable(android.util.Log.INFO)) {
            android.util.Log.i(tag, msg + "");
        }
    }

    public static void warn(String tag, String msg) {
        if (isLoggable(android.util.Log.WARN)) {
            android.util.Log.w(tag, msg + "");
        }
    }

    public static void error(String tag, String msg) {
        if (isLoggable(android.util.Log.ERROR)) {
            android.util.Log.e(tag, msg + "");
        }
    }

    /**
     * A message passes when the threshold is at or below its priority; the default
     * Integer.MAX_VALUE is above every Log priority, so nothing is written until setLevel lowers
     * it, e.g. setLevel(Log.WARN) lets warn and error through.
     */
    private static boolean isLoggable(int logLevel) {
        return level <= logLevel;
    }
}
