package com.ximalaya.ting.android.framework.util2;

import android.os.SystemClock;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Drops a repeated click on the same view (a double tap opening a page twice).
 */
public class ClickThrottle {

    /**
     * A second click on the same view within this time of the last allowed one is refused.
     */
    public static final long MIN_CLICK_INTERVAL = 500;

    private static ClickThrottle instance;

    private WeakReference<View> lastView;
    private long lastClickTime;

    public static synchronized ClickThrottle getInstance() {
        if (instance == null) {
            instance = new ClickThrottle();
        }
        return instance;
    }

    /**
     * True for a click on another view than the last allowed one, or on the same view once the
     * interval has passed. A refused click does not restart the interval.
     */
    public synchronized boolean isClickAllowed(View view) {
        long now = SystemClock.elapsedRealtime();
        if (lastView != null && lastView.get() == view && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        lastView = new WeakReference<View>(view);
        lastClickTime = now;
        return true;
    }
}
