// Stand-in for the maker's SDK process helper (extended by the framework's DisplayUtil).
package com.ximalaya.ting.android.opensdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class BaseUtil {
    private static String curProcessName;

    public static String getCurProcessName(Context context) {
        if (curProcessName != null || context == null) {
            return curProcessName;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    curProcessName = process.processName;
                    break;
                }
            }
        }
        return curProcessName;
    }

    /**
     * An unknown process name counts as the main process.
     */
    public static boolean isMainProcess(Context context) {
        String name = getCurProcessName(context);
        return name == null || name.equals(context.getPackageName());
    }

    public static boolean isPlayerProcess(Context context) {
        String name = getCurProcessName(context);
        return name != null && name.endsWith(":player");
    }
}
