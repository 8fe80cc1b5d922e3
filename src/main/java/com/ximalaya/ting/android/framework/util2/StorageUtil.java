package com.ximalaya.ting.android.framework.util2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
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
     * StorageUtil2.getStoragePaths() is this path.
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
        List<String> paths = StorageUtil2.getStoragePaths();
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
}
