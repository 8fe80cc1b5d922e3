package com.ximalaya.ting.android.aliyun.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * Spinner with an optional message. Back press and outside touches do not close it; the caller
 * dismisses or hides it.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(@NonNull Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(@StringRes int resId) {
        setMessage(getContext().getString(resId));
    }
}
