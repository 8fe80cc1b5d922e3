package com.ximalaya.ting.android.c.b;

/**
 * A play request waiting for the player.
 */
public interface PlayCallback {
}
