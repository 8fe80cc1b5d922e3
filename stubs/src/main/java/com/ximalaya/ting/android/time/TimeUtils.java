// Stands in for the maker's time library (TimeUtils): wall-clock time in milliseconds.
package com.ximalaya.ting.android.time;

public class TimeUtils {

    public static void init() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
