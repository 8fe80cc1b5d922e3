/*
 * Process-wide singleton that counts clicks, exposures and item ends. It records recent screen
 * positions, item indexes and item durations in RingBuffers, each created with argument 5.
 * onItemBegin and onItemEnd share one beginTime slot, so they are meant to be called in pairs.
 */
package com.ximalaya.ting.android.xmtrace;

import android.view.View;

import com.ximalaya.ting.android.xmtrace.net.RingBuffer;

/**
 * 记录触发的事件和详细信息
 */
public class TraceStats {
    private long exposureCount;
    private long clickCount;
    private long endCount;
    private RingBuffer clickPositions;
    private RingBuffer exposurePositions;
    private RingBuffer beginIndexes;
    private RingBuffer endIndexes;
    private RingBuffer durations;
    /**
     * Only one slot: a second onItemBegin before onItemEnd overwrites the first start time, and
     * the duration then counts from the later begin.
     */
    private long beginTime;

    private TraceStats() {
        clickCount = exposureCount = endCount = 0;
        clickPositions = new RingBuffer(5);
        exposurePositions = new RingBuffer(5);
        beginIndexes = new RingBuffer(5);
        endIndexes = new RingBuffer(5);
        durations = new RingBuffer(5);
    }

    public static TraceStats getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A view at screen x 12, y 340 yields "12,340"; a null view yields an empty string.
     */
    private static String positionOf(View view) {
        if (view == null) return "";
        int[] positions = new int[2];
        view.getLocationOnScreen(positions);
        return positions[0] + "," + positions[1];
    }

    public void onClick(View view) {
        ++clickCount;
        clickPositions.add(positionOf(view));
    }

    public void onExposure(View view) {
        ++exposureCount;
        exposurePositions.add(positionOf(view));
    }

    public void onItemBegin(View view, int index) {
        beginIndexes.add(index);
        beginTime = System.currentTimeMillis();
    }

    public void onItemEnd(View view, int index) {
        ++endCount;
        endIndexes.add(index);
        // If no begin came since the last end, beginTime is 0, so the recorded duration equals the
        // current epoch milliseconds.
        long duration = System.currentTimeMillis() - beginTime;
        durations.add(duration);
        beginTime = 0;

    }

    /**
     * Holder's class initialization runs once, on the first getInstance call, so the instance is
     * created lazily.
     */
    private final static class Holder {
        public static TraceStats INSTANCE = new TraceStats();
    }
}
