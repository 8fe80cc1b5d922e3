/*
 * Reads the app's version name from the package manager and turns every failure into an empty
 * string, so callers never get null.
 */
package com.ximalaya.ting.android.framework.util2;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppInfoUtil {

    /**
     * The manifest's versionName, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The manifest may have no versionName, so null maps to "" as well.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
