package com.ximalaya.ting.android.framework.util2;

import android.content.Context;
import android.os.Build;

import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The storages downloads can go to: the built-in storage first, then any SD card. Downloads go to
 * the app's own folder on the chosen storage (writable there without a storage permission).
 */
public class StorageUtil2 {

    private static final String DOWNLOAD_DIR = "download";

    private static Context appContext;
    /**
     * Storage roots, e.g. /storage/emulated/0, /storage/1A2B-3C4D.
     */
    private static volatile ArrayList<String> storagePaths = new ArrayList<String>();
    /**
     * The app's files folder on each storage, in the order of storagePaths.
     */
    private static volatile ArrayList<String> externalDirs = new ArrayList<String>();
    private static volatile String storagePath;

    /**
     * Lists the storages and takes the one saved in the settings ("store_position_setting", an
     * index into getStoragePaths()); the built-in one when that index is gone.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        queryStoragePaths(appContext);
        int position = SharedPreferencesUtil.getInstance(appContext).getInt("store_position_setting", 0);
        ArrayList<String> paths = storagePaths;
        storagePath = position >= 0 && position < paths.size() ? paths.get(position) : null;
    }

    /**
     * Lists the mounted storages again (after a card was put in or taken out).
     */
    public static void queryStoragePaths(Context context) {
        File[] dirs;
        if (Build.VERSION.SDK_INT >= 19) {
            dirs = context.getExternalFilesDirs(null);
        } else {
            dirs = new File[]{context.getExternalFilesDir(null)};
        }
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> appDirs = new ArrayList<String>();
        if (dirs != null) {
            for (File dir : dirs) {
                // A storage that is not mounted has no folder.
                if (dir == null) {
                    continue;
                }
                String dirPath = dir.getAbsolutePath();
                int index = dirPath.indexOf("/Android/data/");
                if (index <= 0) {
                    continue;
                }
                paths.add(dirPath.substring(0, index));
                appDirs.add(dirPath);
            }
        }
        storagePaths = paths;
        externalDirs = appDirs;
    }

    /**
     * The storage roots; never null, empty when no storage is mounted.
     */
    public static ArrayList<String> getStoragePaths() {
        return storagePaths;
    }

    /**
     * Chooses the storage for downloads; path is one of getStoragePaths().
     */
    public static void setStoragePath(String path) {
        storagePath = path;
    }

    /**
     * The download folder on the chosen storage; on the built-in one when the chosen one is gone,
     * and in the app's internal files when no storage is mounted.
     */
    public static String getStorageDir() {
        ArrayList<String> paths = storagePaths;
        ArrayList<String> appDirs = externalDirs;
        int index = storagePath == null ? -1 : paths.indexOf(storagePath);
        String base;
        if (index >= 0 && index < appDirs.size()) {
            base = appDirs.get(index);
        } else if (!appDirs.isEmpty()) {
            base = appDirs.get(0);
        } else if (appContext != null) {
            base = appContext.getFilesDir().getAbsolutePath();
        } else {
            return null;
        }
        return base + File.separator + DOWNLOAD_DIR;
    }

    /**
     * Deletes the download folders on every storage and in the internal files.
     */
    public static void deleteDownloadDir(Context context) {
        for (String dir : externalDirs) {
            StorageUtil.deleteRecursively(new File(dir, DOWNLOAD_DIR));
        }
        if (context != null) {
            StorageUtil.deleteRecursively(new File(context.getFilesDir(), DOWNLOAD_DIR));
        }
    }

    /**
     * The app's files folder on each mounted storage, built-in first.
     */
    public static ArrayList<String> getExternalDirs() {
        return externalDirs;
    }
}
