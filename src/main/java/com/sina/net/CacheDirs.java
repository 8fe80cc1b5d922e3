/*
 * Picks a directory for cache files: the app's external cache directory when the platform gives
 * one, else a cache folder under shared external storage, else the internal cache directory. Every
 * path needs SdkContext.context to be set first; without it getCacheDir returns null.
 */
package com.sina.net;

import android.os.Environment;

import java.io.File;

/**
 * 获取外部缓存目录, 无法获取时退回到备用目录
 */
public class CacheDirs {

    public static File getCacheDir() {
        File cacheDir = null;

        // With no context no directory can be resolved, so callers must handle a null result.
        if (SdkContext.context == null) {
            cacheDir = null;
        } else {
            // 获取外部缓存目录
            cacheDir = SdkContext.context.getExternalCacheDir();

            if (cacheDir == null) {
                cacheDir = getFallbackCacheDir();
            }
        } 

        return cacheDir;
    }

    private static File getFallbackCacheDir() {
        File cacheDir = null;
        if (SdkContext.context != null) {
            File externalDir = new File(new File(
                    Environment.getExternalStorageDirectory(), "Android"), "data");

            File appDir = new File(new File(externalDir,
                    SdkContext.context.getPackageName()), "cache");

            // 判断目录是否存在
            if (appDir.exists() || appDir.mkdirs()) {
                return appDir;
            }

            // 如果无法获得外部存储目录的话, 使用内部存储目录
            cacheDir = SdkContext.context.getCacheDir();
        }

        return cacheDir;
    }
}
