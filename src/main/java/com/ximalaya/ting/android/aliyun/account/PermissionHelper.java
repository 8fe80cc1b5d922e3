/*
 * Requests runtime permissions for an activity and explains refusals in a dialog that can open the
 * app's settings page. requestPermissions finds which entries of the permission-to-message map are
 * missing and returns at once when none are; otherwise it hands a result listener to the
 * PermissionRequester and asks the system with request code 123. The host is expected to forward
 * the system result to that listener, which works out the still-denied permissions, reports them
 * through Callback2 and then shows the collected messages. Message values are string resource ids,
 * deduplicated in a set before display.
 */
package com.ximalaya.ting.android.aliyun.account;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ximalaya.ting.android.framework.view.dialog.CustomAlertDialog;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionHelper {
    public final static String TAG = PermissionHelper.class.getSimpleName();

    /**
     * Request the permissions that are not granted yet.
     *
     * @param activity
     * @param requester   Registers the listener that receives the permission result.
     * @param permissions The permissions to request, each mapped to the string resource of its prompt message.
     * @param callback    Receives the result of the request.
     * @return Whether all permissions were already granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestPermissions(@NonNull final Activity activity,
                                             @NonNull final PermissionHelper.PermissionRequester requester, @NonNull final Map<String, Integer> permissions, @Nullable final PermissionHelper.Callback2 callback) {
        // A finishing activity or an empty map ends at once with onDenied on the whole input map
        // and a false return, and no request is made.
        if (activity.isFinishing() || permissions.isEmpty()) {
            if (callback != null) {
                callback.onDenied(permissions);
            }
        } else {
            //Permissions for which no rationale should be shown.
            final Map<String, Integer> neverAskAgainPermission = new HashMap<>();
            //List of permissions that need to be requested.
            List<String> permissionList = new ArrayList<>();
            //Permissions that are not granted.
            final Map<String, Integer> deniedPermission = new HashMap<>();
            for (Map.Entry<String, Integer> permission : permissions.entrySet()) {
                String strPermission = permission.getKey();
                if (ContextCompat.checkSelfPermission(activity.getBaseContext(), strPermission) != PackageManager.PERMISSION_GRANTED) {//No permission has been granted
                    permissionList.add(strPermission);
                    deniedPermission.put(strPermission, permission.getValue());

                    // This is also false for a permission never asked before, so on a first
                    // request every missing permission lands here and its message is shown after
                    // the result unless the user grants it.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, strPermission)) {
                        neverAskAgainPermission.put(strPermission, permission.getValue());
                    }
                }
            }

            // Only this path returns true; every path that starts a request returns false and
            // delivers the outcome later through the callback.
            if (permissionList.size() == 0) {//All permissions have been authorized.
                if (callback != null) {
                    callback.onGranted();
                }

                return true;
            } else {
                // The listener captures the maps built above, so it answers this exact call; a
                // result for another activity, or one arriving after the activity started
                // finishing, is reported as a denial of everything requested.
                requester.setResultListener(new ResultListener() {
                    @Override
                    public void onPermissionResult(@NonNull Activity act, final int requestCode, final
                    @NonNull String[] resultPermissions, final
                                                   @NonNull int[] grantResults) {
                        //Activity call back.
                        if (act != activity || act.isFinishing()) {
                            if (callback != null) {
                                callback.onDenied(permissions);
                            }

                            return;
                        }

                        switch (requestCode) {
                            case 123: {
                                Set<Integer> messages = new HashSet<>();
                                // The length check guards indexing resultPermissions by the
                                // positions of grantResults; an empty result, as when the request
                                // is interrupted, leaves every permission marked denied.
                                if (grantResults.length > 0 && resultPermissions.length >= grantResults.length) {
                                    for (int i = 0; i < grantResults.length; ++i) {
                                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                            // Example: asking for camera and storage with only
                                            // storage granted adds the camera message and drops
                                            // storage from both maps, so onDenied gets only
                                            // camera.
                                            if (permissions.containsKey(resultPermissions[i])) {
                                                //The user did not grant this permission, show its message.
                                                messages.add(permissions.get(resultPermissions[i]));
                                            }
                                        }
                                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                            //Since the permission was granted, there was no need to record it any more.
                                            neverAskAgainPermission.remove(resultPermissions[i]);
                                            deniedPermission.remove(resultPermissions[i]);
                                        }
                                    }
                                }

                                // Entries still here were missing before the request and are not
                                // granted now, so their messages join the dialog even if the loop
                                // above did not add them.
                                for (Map.Entry<String, Integer> permission : neverAskAgainPermission.entrySet()) {
                                    //Record the permission prompt the user needs to open in the settings.
                                    messages.add(permission.getValue());
                                }

                                // The callback fires before the dialog, so it runs even when no
                                // dialog appears.
                                if (callback != null) {
                                    if (deniedPermission.size() > 0) {
                                        //The user denied some of the requested permissions.
                                        callback.onDenied(deniedPermission);
                                    } else {
                                        callback.onGranted();
                                    }

                                }

                                //Guide the user to the settings for the permissions still missing.
                                showPermissionDialog(act, messages);

                                break;
                            }
                            default:
                                break;
                        }
                    }
                });

                // 123 must match the case checked in the result listener; other request codes are
                // ignored there.
                ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), 123);
                return false;
            }
        }

        return false;
    }

    /**
     * Shows the same settings dialog for a single message resource.
     */
    public static void showPermissionMessage(Activity activity, @StringRes int resId) {
        Set<Integer> set = new HashSet<>();
        set.add(resId);
        showPermissionDialog(activity, set);
    }

    private static void showPermissionDialog(final Activity activity, Set<Integer> resSet) {
        // A null or empty set, or one holding only null ids, produces no dialog.
        if (resSet != null && !resSet.isEmpty()) {
            //Show the string to be authorized
            StringBuilder sbDenied = new StringBuilder();
            for (Integer resId : resSet) {
                if (resId != null) {
                    // Each message goes on its own line, separated by "\r\n", followed by a fixed
                    // closing line; the single button opens the settings page.
                    sbDenied.append(activity.getResources().getString(resId)).append("\r\n");
                }
            }

            if (sbDenied.length() != 0) {
                sbDenied.append("可在设置中重新授权");
                CustomAlertDialog dlg = new CustomAlertDialog(activity);
                dlg.setMessage(sbDenied.toString()).setPositiveButton("去设置", new CustomAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        try {
                            openAppSettings(activity);
                        } catch (Exception e) {
                            // A failure to start the settings screen is logged, so the click
                            // cannot crash the app.
                            Logger.e(TAG, "", e);
                        }
                    }
                }).show();
            }
        }
    }

    private static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // On API level 9 and later the intent targets this app's details page in system settings,
        // and the new-task flag lets it start from a non-activity context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
        }
        context.startActivity(intent);
    }

    /**
     * The host activity forwards its permission result here; requestPermissions installs a fresh
     * implementation for every request it starts.
     */
    public interface ResultListener {
        void onPermissionResult(@NonNull Activity act, final int requestCode, final @NonNull String[]
                permissions,
                                final @NonNull int[] grantResults);
    }

    public interface PermissionRequester {
        void setResultListener(ResultListener listener);
    }

    public interface Callback2 {
        void onGranted();

        /**
         * Receives the permissions still missing, each with its message resource; on early exits
         * it gets the full map that was passed in.
         */
        void onDenied(Map<String, Integer> permissions);
    }
}
