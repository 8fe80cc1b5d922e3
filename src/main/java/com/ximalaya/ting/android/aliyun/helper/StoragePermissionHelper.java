/*
 * Asks MainActivity at run time for external-storage read and write permissions, requesting only
 * the ones not yet granted and reporting through a callback. Before Android 6.0 no runtime check
 * is needed, so onGranted fires at once. A null activity does nothing and never calls the
 * callback.
 */
package com.ximalaya.ting.android.aliyun.helper;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.ximalaya.ting.android.aliyun.activity.MainActivity;

/**
 * 存储相关权限
 */
public class StoragePermissionHelper {
    public static void requestStoragePermission(MainActivity activity, PermissionCallback callback) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasWritePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean hasReadPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (hasWritePermission && hasReadPermission) {
                callback.onGranted();
            } else if (!hasWritePermission && hasReadPermission) {
                requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, callback);
            } else if (hasWritePermission && !hasReadPermission) {
                requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, callback);
            } else {
                requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, callback);
            }
        } else if (activity != null) {
            callback.onGranted();
        }
    }

    private static void requestPermissions(MainActivity activity, String[] permissions, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The callback is stored on the activity before the request, because the outcome
            // arrives later through the activity; request code 1 marks this request.
            activity.setPermissionCallback(callback);
            activity.requestPermissions(permissions, 1);
        }
    }

    public interface PermissionCallback {
        void onGranted();

        /**
         * Not called in this class; only onGranted is invoked here.
         */
        void onDenied();
    }
}
