// Stand-in for the maker's analytics page tracker: logs what it is given.
package com.ximalaya.ting.android.track;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

public class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    public static void trackActivity(Activity activity) {
        Log.d(TAG, "activity " + (activity == null ? null : activity.getClass().getName()));
    }

    public static void onTouchEvent(Activity activity, MotionEvent event) {
        if (event != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            Log.d(TAG, "tap in " + (activity == null ? null : activity.getClass().getSimpleName())
                    + " at " + (int) event.getRawX() + "," + (int) event.getRawY());
        }
    }
}
