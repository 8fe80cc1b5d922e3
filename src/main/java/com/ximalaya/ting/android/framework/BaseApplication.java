/*
 * Application base that keeps a static handle to itself and a soft reference to the top Activity,
 * and sets up each process at startup. onCreate does nothing in the ":mini" process. In other
 * processes it records the start time, lets SafeStartManager clear caches by crash count, switches
 * sorting to legacy merge sort, tracks activities in the main process and registers history
 * services with ServiceRouter. Subclass setup runs once, later, when initIfNeeded calls onAppInit.
 * The memory callbacks clear the play cache or destroy the download service.
 */
package com.ximalaya.ting.android.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ximalaya.ting.android.downloadservice.base.IDownloadService;
import com.ximalaya.ting.android.framework.history.HistoryManager;
import com.ximalaya.ting.android.framework.history.MainProcessHistoryService;
import com.ximalaya.ting.android.framework.util2.ActivityLifecycleTracker;
import com.ximalaya.ting.android.framework.util2.PlayCacheUtil;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.routeservice.service.history.IPlayerService;
import com.ximalaya.ting.android.routeservice.service.history.HistoryService;
import com.ximalaya.ting.android.routeservice.ServiceRouter;

import java.lang.ref.SoftReference;

public abstract class BaseApplication extends Application {
    /**
     * Assigned in attachBaseContext, so getAppContext already works before onCreate runs.
     */
    public static BaseApplication instance;
    /** 应用启动时间 */
    public static long appStartTime;
    /**
     * Held softly, so the Activity can still be garbage collected, and getTopActivity then returns
     * null.
     */
    private static SoftReference<Activity> currentActivity;
    protected boolean initialized = false;
    private ActivityLifecycleTracker activityTracker;

    public static final Context getAppContext() {
        return instance;
    }

    @Nullable
    public static Activity getTopActivity() {
        // Null when no Activity was ever set, when the reference was cleared, or when the Activity
        // is finishing.
        if (currentActivity == null) {
            return null;
        }

        Activity activity = currentActivity.get();

        if (activity != null && activity.isFinishing()) {
            return null;
        }

        return activity;
    }

    public static void setTopActivity(Activity topActivity) {
        currentActivity = new SoftReference<>(topActivity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    public boolean isMiniProcess() {
        String processName = BaseUtil.getCurProcessName(this);
        return (!TextUtils.isEmpty(processName)) && processName.contains(":mini");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isMiniProcess()) {
            return;
        }
        instance = this;
        appStartTime = System.currentTimeMillis();
        // Runs before registerRouteServices, so any ServiceRouter lookup inside the cache clearing
        // happens before this method registers the history services.
        SafeStartManager.getInstance().clearCacheByLevel(this);
        if (!isMiniProcess()) {
            // Use the legacy merge sort for Arrays/Collections sorting
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

            if (BaseUtil.isMainProcess(this)) {
                activityTracker = new ActivityLifecycleTracker();
                registerActivityLifecycleCallbacks(activityTracker);
            }

            registerRouteServices();
        }
    }

    private void registerRouteServices() {
        ServiceRouter serviceRouter = ServiceRouter.getInstance();
        serviceRouter.init(this);
        if (BaseUtil.isPlayerProcess(this)) {
            // The player process binds IPlayerService to HistoryManager; every other non-mini
            // process, the main one included, binds HistoryService to MainProcessHistoryService.
            serviceRouter.registerService(IPlayerService.class, HistoryManager.class);
        } else {
            serviceRouter.registerService(HistoryService.class, MainProcessHistoryService.class);
        }
    }

    public final void initIfNeeded() {
        if (!initialized) {
            // Set before onAppInit, so a nested call from inside onAppInit returns at once.
            initialized = true;
            onAppInit();
        }
    }

    /**
     * 初始化应用
     */
    public abstract void onAppInit();

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (isMiniProcess()) {
            return;
        }
        // Below API 14 onTrimMemory is never delivered, so on those devices low memory is the only
        // point where the play cache gets cleared.
        if (Build.VERSION.SDK_INT < 14 && BaseUtil.isMainProcess(this)) {
            PlayCacheUtil.clearCache(getApplicationContext());
        }

        // Applies only before initIfNeeded has run; once the app is initialized, the download
        // service is kept.
        if (!initialized && BaseUtil.isMainProcess(this)) {
            IDownloadService iDownloadService = ServiceRouter.getInstance().getService(IDownloadService.class);
            if (iDownloadService != null) {
                iDownloadService.destroy();
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (isMiniProcess()) {
            return;
        }

        // Only the moderate and complete trim levels clear the play cache, and only in the main
        // process.
        if ((level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_COMPLETE) && BaseUtil.isMainProcess(this)) {
            PlayCacheUtil.clearCache(getApplicationContext());
        }
    }
}
