/*
 * Static helpers over a log directory: listing its files, choosing which finished files can be
 * uploaded, deleting non-log files, and trimming the directory once its files exceed 8 MB.
 * Ordering is oldest first by last-modified time through FileLastModifiedSort, which both
 * getCanUploadFiles and removeSpaceCache rely on.
 */
package com.ximalaya.ting.android.xmlog.manager;

import com.ximalaya.ting.android.xmlog.XmLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtil {

    /**
     * Sorts oldest first and drops the newest, which is treated as still being written. Fewer than
     * two entries gives null rather than an empty list; with three files the two oldest are
     * returned. Subdirectories are included.
     */
    public static ArrayList<File> getCanUploadFiles(String cacheDir) {
        ArrayList<File> canUploadFiles = null;
        File dir = new File(cacheDir);
        File[] files = dir.listFiles();
        if (files != null && files.length > 1) {
            Arrays.sort(files, new FileLastModifiedSort());
            canUploadFiles = new ArrayList<File>();
            canUploadFiles.addAll(Arrays.asList(files));

            // 最新的文件仍在写入，不上传
            canUploadFiles.remove(canUploadFiles.size() - 1);
        }

        return canUploadFiles;
    }

    /**
     * Returns null for a missing or empty directory.
     */
    public static ArrayList<File> getAllFile(String cacheDir) {
        ArrayList<File> allFile = null;
        File dir = new File(cacheDir);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            allFile = new ArrayList<File>(files.length);
            allFile.addAll(Arrays.asList(files));
        }
        return allFile;
    }

    public static ArrayList<File> getAllFile(File dir) {
        ArrayList<File> allFile = null;
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                allFile = new ArrayList<File>(files.length);
                allFile.addAll(Arrays.asList(files));
            }
        }
        return allFile;
    }


    /**
     * Deletes plain files whose names lack the "xmlog" prefix that XmLogger gives Xlog;
     * subdirectories are kept.
     */
    public static void cleanUnFormalFile(String cacheDir) {
        File dir = new File(cacheDir);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().startsWith("xmlog")) {
                    file.delete();
                }
            }
        }
    }


    /**
     * 用户侧清理
     *
     * @param cacheDir
     */
    public static void removeSpaceCache(String cacheDir) {
        File dir = new File(cacheDir);
        File[] files = dir.listFiles();
        if (files != null) {
            int spaceSize = FileUtil.filesSize(files);
            // Deletes ceil(40% of entries) of the oldest; with 7 entries that is ceil(2.8) = 3.
            // Directories count toward that number but are never deleted.
            if (spaceSize > 8 * 1024 * 1024) { //超出8M，删除最旧的百分之40
                int size = (int) Math.ceil(files.length * 0.4);
                Arrays.sort(files, new FileLastModifiedSort());
                int start = 0;
                long deleteLen = 0;
                while (start < size) {
                    File file = files[start];
                    if (file.isFile()) {
                        // The length is added before the delete, whether or not the delete
                        // succeeds.
                        deleteLen += file.length();
                        file.delete();
                    }
                    start++;
                }

                //自动清理本地日志需要打印出来
                XmLogger.syncLog(XmLogger.Builder.buildLog("ctrace", "xlog_localClean")
                        .putInt("trigger", 1)
                        .putString("length", deleteLen + ""));
            }

        }
    }


    /**
     * Only regular files add to the total; directories contribute nothing.
     */
    public static int filesSize(File[] files) {
        int spaceSize = 0;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                spaceSize += file.length();
            }
        }
        return spaceSize;
    }

    static class FileLastModifiedSort implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            // Ascending by modification time, so index 0 is the oldest; the explicit comparison
            // avoids subtracting longs into an int.
            return lhs.lastModified() > rhs.lastModified() ? 1 : (lhs.lastModified() == rhs.lastModified() ? 0 : -1);
        }

    }

}
