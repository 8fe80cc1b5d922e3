/*
 * Names the player's cache folder under the app cache dir and deletes it, contents included.
 */
package com.ximalaya.ting.android.framework.util2;

import android.content.Context;

import java.io.File;

/**
 * The player's cache of streamed audio: <cache dir>/player.
 */
public class PlayCacheUtil {

    /**
     * Needs a non-null context; clearCache checks before calling.
     */
    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "player");
    }

    public static void clearCache(Context context) {
        if (context != null) {
            StorageUtil.deleteRecursively(getCacheDir(context));
        }
    }
}
