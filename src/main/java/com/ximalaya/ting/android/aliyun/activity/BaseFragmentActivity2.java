/*
 * Forwards runtime permission results to one registered listener and then to the superclass. On
 * API levels below 19 it also requests full screen before the superclass creates the activity. It
 * implements PermissionHelper.PermissionRequester, so PermissionHelper can hand its listener in
 * through setResultListener.
 */
package com.ximalaya.ting.android.aliyun.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.ximalaya.ting.android.aliyun.account.PermissionHelper;
import com.ximalaya.ting.android.framework.activity.BaseFragmentActivity;

/**
 * 定义一些内部逻辑，方便Activity/Fragment间的交互
 */
public class BaseFragmentActivity2 extends BaseFragmentActivity implements PermissionHelper.PermissionRequester {

    /**
     * Only one listener is held at a time. setResultListener replaces any earlier one.
     */
    private PermissionHelper.ResultListener permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, so the full-screen request is in place before the
        // superclass sets anything up.
        if(Build.VERSION.SDK_INT<19){
            requestFullScreen();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void attachFragment(Fragment fragment) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(permissionCallback!=null){
            // The listener sees the result first; the superclass handles it afterwards.
            permissionCallback.onPermissionResult(this, requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setResultListener(PermissionHelper.ResultListener listener) {
        permissionCallback = listener;
    }
}
