/*
 * Adds up the bytes under the image disk cache and the player's cache folder by walking each
 * folder tree. It returns 0 while there is no application context.
 */
package com.ximalaya.ting.android.framework.util2;

import android.content.Context;

import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.support.ImageManager;

import java.io.File;

public class CacheUtil {

    /**
     * Bytes held by the image cache and the player's cache. Reads the disk, so call it off the
     * main thread.
     */
    public static long getTotalCacheSize() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return 0;
        }
        return getDirSize(ImageManager.getDiskCacheDir(context)) + getDirSize(PlayCacheUtil.getCacheDir(context));
    }

    /**
     * A plain file counts its length, a folder the sum of its children, and a null or missing path
     * counts 0.
     */
    private static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null for an unreadable folder, which then adds nothing.
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }
}
