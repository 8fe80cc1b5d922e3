package com.ximalaya.ting.android.c;

import com.ximalaya.ting.android.c.b.PlayCallback;

/**
 * Holds the play callback that waits for the player (one at a time).
 */
public class PendingPlayManager {
    private static final PendingPlayManager INSTANCE = new PendingPlayManager();

    private PlayCallback callback;

    public static PendingPlayManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasPending() {
        return callback != null;
    }

    public synchronized void setCallback(PlayCallback callback) {
        this.callback = callback;
    }
}
