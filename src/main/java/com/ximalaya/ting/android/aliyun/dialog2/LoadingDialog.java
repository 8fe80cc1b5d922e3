/*
 * Non-cancelable, centered loading indicator with a transparent window. show() first removes and
 * dismisses this same instance from the given manager, so showing it while an earlier show is
 * still attached does not add it twice; the base show then runs.
 */
package com.ximalaya.ting.android.aliyun.dialog2;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ximalaya.ting.android.huawei.R;

public class LoadingDialog extends BaseDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.common_dialog);
        // Back press and outside touches do not close it, so the caller must dismiss it.
        setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        View view = inflater.inflate(R.layout.dialog_fra_loading, container, false);
        return view;
    }

    @Override
    public void onStart() {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            WindowManager.LayoutParams params = window.getAttributes();
            // Only the gravity changes here; the width stays MATCH_PARENT from the setLayout call
            // above.
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        super.onStart();
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Any exception from this cleanup is printed and swallowed, so super.show still runs.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(this).commit();
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.show(manager, tag);
    }
}
