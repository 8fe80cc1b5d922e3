package com.ximalaya.ting.android.xmtrace.net;

/**
 * Keeps the last capacity items added; a new item replaces the oldest one once full.
 */
public class RingBuffer {
    private final Object[] items;
    private int next;

    public RingBuffer(int capacity) {
        items = new Object[capacity];
    }

    public synchronized void add(Object item) {
        items[next] = item;
        next = (next + 1) % items.length;
    }
}
