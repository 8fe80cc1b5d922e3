/*
 * Small file-system and process helpers for the log manager. One sums file sizes under a directory
 * tree. The other finds the current process name: first by matching the process id in
 * ActivityManager's list of running processes, and if that gives nothing, by reading
 * /proc/<pid>/cmdline. An empty string comes back when neither source succeeds or the context is
 * null.
 */
package com.ximalaya.ting.android.xmlog.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import lombok.SneakyThrows;

public class Util {

    static String TAG = Util.class.getCanonicalName();

    /**
     * Recursive depth-first sum; a plain file returns its own length. A path that does not exist
     * or cannot be listed gives a null child array and counts as 0.
     */
    public static long getTotalSizeOfFilesInDir(final File file) {
        if (file.isFile())
            return file.length();
        final File[] children = file.listFiles();
        long total = 0;
        if (children != null)
            for (final File child : children)
                total += getTotalSizeOfFilesInDir(child);
        return total;
    }

    // 获得当前进程的名字
    public static String getProcessName(Context context) {
        return getProcessNameInternal(context);
    }

    /**
     * 获得当前进程的名字
     */
    @SneakyThrows
    private static String getProcessNameInternal(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        if (context != null && pid > 0) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                try {
                    List<ActivityManager.RunningAppProcessInfo> runningAppList = am.getRunningAppProcesses();
                    if (runningAppList != null) {
                        ActivityManager.RunningAppProcessInfo appProcess = null;
                        for (ActivityManager.RunningAppProcessInfo info : runningAppList) {
                            if (info.pid == pid) {
                                appProcess = info;
                                break;
                            }
                        }
                        if (appProcess != null) {
                            return appProcess.processName;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getProcessNameInternal exception:" + e.getMessage());
                }
            }
            // Only the first 128 bytes of cmdline are read, so a longer name is cut at that
            // length.
            byte[] buffer = new byte[128];
            FileInputStream in = null;
            try {
                in = new FileInputStream("/proc/" + pid + "/cmdline");
                int len = in.read(buffer);
                if (len <= 0) {
                    return "";
                }
                for (int i = 0; i < len; ++i) {
                    // Cmdline arguments are separated by zero bytes, so stopping at the first zero
                    // keeps only the process name. For example "com.app:push\0..." yields
                    // "com.app:push". Any byte of 0x80 or above is negative as a Java byte and
                    // also ends the name.
                    if ((buffer[i] & 0xFF) > 128 || buffer[i] <= 0) {
                        len = i;
                        break;
                    }
                }
                processName = new String(buffer, 0, len);
                return processName;
            } catch (Exception e) {
                Log.e(TAG, "getProcessNameInternal exception:" + e.getMessage());

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {

                    }
                }
            }
        }
        return processName;
    }

}
