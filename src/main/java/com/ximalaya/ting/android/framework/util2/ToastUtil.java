/*
 * Shows short toasts on the application context from any thread, directly on the main thread and
 * otherwise by posting to the main looper. The resource overload looks up the string first.
 */
package com.ximalaya.ting.android.framework.util2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ximalaya.ting.android.framework.BaseApplication;

/**
 * Short toasts on the application context; may be called from any thread.
 */
public class ToastUtil {

    public static void showToast(final String text) {
        final Context context = BaseApplication.getAppContext();
        // With no context yet, or empty text, nothing is shown.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            // Toast.makeText needs a looper thread, so other threads hand the work to the main
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(int resId) {
        Context context = BaseApplication.getAppContext();
        if (context != null) {
            showToast(context.getString(resId));
        }
    }
}
