package com.ximalaya.ting.android.aliyun.g;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.aliyun.helper.NetworkWarningHelper;
import com.ximalaya.ting.android.framework.view.a.ViewActions;
import com.ximalaya.ting.android.framework.view.dialog.CustomAlertDialog;

/**
 * Runs a play task on the main thread once the user has accepted the mobile-data warning; a
 * declined warning drops the task.
 */
public class AliyunThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * @param tag unused, kept for the callers' signature
     */
    public static void post(final ViewActions.Task task, Object tag) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                NetworkWarningHelper.showTrafficWarning(new CustomAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        AliyunPlayerFlags.setPausedByNetwork(false);
                        task.execute();
                    }
                }, null);
            }
        });
    }
}
