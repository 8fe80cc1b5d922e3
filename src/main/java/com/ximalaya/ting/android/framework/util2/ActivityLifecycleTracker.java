package com.ximalaya.ting.android.framework.util2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ximalaya.ting.android.framework.BaseApplication;

/**
 * Keeps BaseApplication's top activity current for every activity of the process, also those
 * that do not extend the framework's base activities.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BaseApplication.setTopActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
