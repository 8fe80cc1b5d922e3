/*
 * Process-wide counter seeded with class-load time in milliseconds, incremented per call.
 */
package com.ximalaya.android.xchat;

public class IdGenerator {
    static long lastId = System.currentTimeMillis();

    public static synchronized long nextId() {
        return lastId++;
    }
}
