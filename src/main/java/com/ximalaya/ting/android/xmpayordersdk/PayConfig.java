/*
 * Static payment settings: a channel defaulting to "h5", the current Activity and a result
 * callback.
 */
package com.ximalaya.ting.android.xmpayordersdk;

import android.app.Activity;

public class PayConfig {

    public static String channel = "h5";
    public static Activity activity;

    protected static ResultCallback2 callback;

    public interface ResultCallback2 {
        void onResult(String result);
    }

}
