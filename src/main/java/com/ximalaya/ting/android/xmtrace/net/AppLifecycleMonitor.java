/*
 * Counts started activities through one set of activity lifecycle callbacks registered on the
 * Application. When the count goes from 0 to 1, every listener gets onForeground; when it drops
 * from 1 to 0, every listener gets onBackground. addListener calls init first, and init's
 * registered flag makes only the first call register. The latest resumed activity is held by a
 * weak reference and cleared when that activity is destroyed.
 */
package com.ximalaya.ting.android.xmtrace.net;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app comes to the foreground (its first activity starts) and goes to the
 * background (its last started activity stops), and keeps the latest resumed activity.
 */
public class AppLifecycleMonitor {

    public interface AppStateListener {
        void onForeground();

        void onBackground();
    }

    /**
     * Copy-on-write lets a listener be added while a callback is iterating over the list, without
     * a ConcurrentModificationException.
     */
    private static final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    private static WeakReference<Activity> currentActivity;
    private static int startedCount;
    private static boolean registered;

    public static synchronized void init(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Post-increment compares the count from before this start, so only the first
                    // started activity fires onForeground. For example, 0 to 1 fires and 1 to 2
                    // does not.
                    if (startedCount++ == 0) {
                        for (AppStateListener listener : listeners) {
                            listener.onForeground();
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    currentActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // The greater-than-zero check keeps the count from going negative when a stop
                    // arrives for an activity that started before the callbacks were registered.
                    if (startedCount > 0 && --startedCount == 0) {
                        for (AppStateListener listener : listeners) {
                            listener.onBackground();
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Clears only when the destroyed activity is the one held, so destroying some
                    // other activity keeps the current reference.
                    if (currentActivity != null && currentActivity.get() == activity) {
                        currentActivity = null;
                    }
                }
            });
    }

    public static void addListener(Context context, AppStateListener listener) {
        init(context);
        listeners.add(listener);
    }

    public static Activity getActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }
}
