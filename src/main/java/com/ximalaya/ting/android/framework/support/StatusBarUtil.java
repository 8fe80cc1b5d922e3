package com.ximalaya.ting.android.framework.support;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A see-through status bar with dark icons over the pages' light title bars (Android 6.0 and
 * later). While it is on, BaseFragment moves each page's title bar down by the status bar height.
 */
public class StatusBarUtil {

    /**
     * Whether this device can show dark status bar icons; the status bar is made see-through only
     * then.
     */
    public static boolean darkModeSupported = false;

    public static void detectDarkModeSupport(Window window) {
        darkModeSupported = window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Lets the page draw under a transparent status bar. Does nothing without dark mode support.
     */
    public static void makeStatusBarTransparent(Activity activity) {
        if (!darkModeSupported || activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Dark status bar icons when dark is set, light ones otherwise. Does nothing without dark mode
     * support.
     */
    public static void setStatusBarDarkMode(Window window, boolean dark) {
        if (!darkModeSupported || window == null) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
