package com.ximalaya.ting.android.framework.util2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Files, assets and the free and total space of the built-in storage and the SD card.
 */
public class StorageUtil {

    /**
     * Deletes a file, or a folder with everything in it. Returns false when something could not be
     * deleted; a missing file counts as deleted.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        boolean deleted = true;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleted &= deleteRecursively(child);
            }
        }
        return file.delete() && deleted;
    }

    public static boolean deletePath(String path) {
        return TextUtils.isEmpty(path) || deleteRecursively(new File(path));
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Bytes with the unit they read best in: "512B", "1.5KB", "300.0MB", "1.2GB". With shortUnit
     * the unit is one letter: "1.5K", "300.0M", "1.2G".
     */
    public static String formatSize(long bytes, boolean shortUnit) {
        String[] units = shortUnit ? new String[]{"B", "K", "M", "G", "T"} : new String[]{"B", "KB", "MB", "GB", "TB"};
        if (bytes < 1024) {
            return Math.max(bytes, 0) + units[0];
        }
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.0").format(size) + units[unit];
    }

    /**
     * The built-in (emulated) storage root, e.g. /storage/emulated/0; the first of
     * getStoragePaths() is this path.
     */
    public static String getEmulatedStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static long getEmulatedAvailableBytes() {
        return getAvailableBytes(getEmulatedStoragePath());
    }

    public static long getEmulatedTotalBytes() {
        return getTotalBytes(getEmulatedStoragePath());
    }

    public static long getSdCardAvailableBytes() {
        return getAvailableBytes(getSdCardPath());
    }

    public static long getSdCardTotalBytes() {
        return getTotalBytes(getSdCardPath());
    }

    /**
     * The first storage root other than the built-in one, or null with no SD card.
     */
    private static String getSdCardPath() {
        String emulated = getEmulatedStoragePath();
        List<String> paths = StorageUtil.getStoragePaths();
        for (String path : paths) {
            if (!path.equals(emulated)) {
                return path;
            }
        }
        return null;
    }

    private static long getAvailableBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            StatFs statFs = new StatFs(path);
            if (Build.VERSION.SDK_INT >= 18) {
                return statFs.getAvailableBytes();
            }
            return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static long getTotalBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            StatFs statFs = new StatFs(path);
            if (Build.VERSION.SDK_INT >= 18) {
                return statFs.getTotalBytes();
            }
            return (long) statFs.getBlockCount() * statFs.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A text file from the app's assets (UTF-8), or null when it cannot be read.
     */
    public static String readAssetFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // The storages downloads can go to: the built-in storage first, then any SD card. Downloads go
    // to the app's own folder on the chosen storage (writable there without a storage permission).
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
