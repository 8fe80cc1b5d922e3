/*
 * Clears stored data in stages according to a crash counter kept in shared preferences under
 * "crash_times_in_ten". BaseApplication.onCreate calls clearCacheByLevel on startup outside the
 * mini process. resetCrashTimes zeroes the counter once more than 10 seconds have passed since
 * BaseApplication.appStartTime. Level 1 removes ad, push, image, skin and feed caches. Level 2
 * removes login data and play history. Level 3 clears every preference except the counter, and
 * other counts run all three.
 */
package com.ximalaya.ting.android.framework;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.OtherSharedPreferencesUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.player.MD5;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.service.history.HistoryService;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>崩溃安全启动管理类
 * <p>根据记录的崩溃次数按等级清除缓存
 */
public class SafeStartManager {
    /**
     * Created lazily by getInstance and shared for the whole process.
     */
    private static SafeStartManager instance;

    public static SafeStartManager getInstance() {
        if (instance == null) {
            synchronized (SafeStartManager.class) {
                instance = new SafeStartManager();
            }
        }
        return instance;
    }

    /**
     * 按崩溃次数清理缓存
     * 0是不清除，1为广告消息缓存，2为用户信息和播放记录缓存，3为剩余所有缓存，更多则全部清除
     */
    public void clearCacheByLevel(Context context) {
        Logger.log("SafeStartManager___clear cache level" + getCrashCount(context));
        // Example: a count of 2 runs only the user and playback step and leaves ad caches in
        // place, because each numbered level clears just its own group.
        switch (getCrashCount(context)) {
            case 0:
                break;
            case 1:
                //1次 清除广告缓存
                clearAdAndPushCache(context);
                break;
            case 2:
                //2次 清除用户信息和播放记录缓存
                clearUserAndPlaybackCache(context);
                break;
            case 3:
                //3次 清除剩余所有缓存
                clearRemainingCache(context);
                break;
            // Reached for 4 or more and also for a negative count. It runs all three groups in
            // order, so the full preference wipe comes last.
            default:
                clearAdAndPushCache(context);
                clearUserAndPlaybackCache(context);
                clearRemainingCache(context);
                break;
        }
    }

    /**
     * 清除广告缓存、推送设置、图片、皮肤等缓存
     */
    private void clearAdAndPushCache(Context context) {
        SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
        //广告缓存
        util.removeByKey("loadingAd_list");
        util.removeByKey("home_bottom_ad");
        util.removeByKey("home_pop");
        util.removeByKey("jingpin_pop");
        Logger.log("SafeStartManager___广告缓存");
        //推送设置
        util.removeByKey("is_push_all");
        util.removeByKey("isPush");
        util.removeByKey("editorPush");
        util.removeByKey("pushSubscribe");
        util.removeByKey("pushQura");
        util.removeByKey("pushLive");
        util.removeByKey("pushComment");
        Logger.log("SafeStartManager___推送设置");
        //清除听友圈发布动态的缓存
        SharedPreferencesUtil.getInstance(context).removeByKey("will_post_dynamic_list");
        SharedPreferencesUtil.getInstance(context).removeByKey("sina_access_token");
        Logger.log("SafeStartManager___清除听友圈发布动态的缓存");
        //清除推荐流缓存
        new OtherSharedPreferencesUtil(context, "recommend_flow_data").clear();
        Logger.log("SafeStartManager___推荐流缓存清除");
        //清除图片缓存
        ImageManager.clearCacheDir();
        Logger.log("SafeStartManager___图片缓存");

        //清除皮肤缓存
        clearSkinCache(context);

        //清除推荐数据的缓存文件
        File discoveryRecommendCacheFile = new File(context.getCacheDir(), MD5.md5("http://mobile.audioapp.example/mobile/discovery/v4/recommend"));
        StorageUtil.deleteRecursively(discoveryRecommendCacheFile);
    }

    /**
     * 清除用户信息、播放缓存记录缓存
     */
    private void clearUserAndPlaybackCache(Context context) {
        SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
        //用户信息
        util.removeByKey("loginforesult");
        util.removeByKey("account");
        util.removeByKey("password");
        util.removeByKey("timeline");
        Logger.log("SafeStartManager___用户信息");
        //清除播放记录
        HistoryService historyService = ServiceRouter.getInstance().getService(HistoryService.class);
        // The history service may be missing from the router; in that case only the preference
        // keys below are cleared.
        if (historyService != null)
            historyService.clearLocalHistory();
        Logger.log("SafeStartManager___清除声音的播放记录");
        //清除播放历史
        util.removeByKey("history_radio_track_data");
        util.removeByKey("history_listener_data");
        Logger.log("SafeStartManager___清除播放历史");
    }

    /**
     * 清除剩余所有缓存，保留崩溃次数
     */
    private void clearRemainingCache(Context context) {
        // Read before clear() so the count survives the wipe and is written back; without this,
        // the next start would see zero.
        int currentCrashTimes = getCrashCount(context);
        SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
        util.clear(); //清除全部
        util.saveInt("crash_times_in_ten", currentCrashTimes);
        Logger.log("SafeStartManager___剩下的所有缓存");
    }

    /**
     * 获取记录的崩溃次数
     */
    public int getCrashCount(Context context) {
        SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
        // Defaults to 0 when nothing is stored, which selects the no-op case in clearCacheByLevel.
        return util.getInt("crash_times_in_ten", 0);
    }

    /**
     * 距应用启动超过10秒时重置崩溃次数
     */
    public void resetCrashTimes(Context context) {
        long currentTime = System.currentTimeMillis();
        // Example: with a start at 1000 ms, a call at 12000 ms gives 11000 > 10000, so the count
        // resets; a call at 9000 ms leaves it. If appStartTime was never set it is 0, so the
        // difference is large and the count resets.
        if (currentTime - BaseApplication.appStartTime > 10000) { //超过10秒
            Logger.log("SafeStartManager___resetCrashTimes");
            SharedPreferencesUtil.getInstance(context).saveInt("crash_times_in_ten", 0);
        }
    }

    private void clearSkinCache(Context context) {
        try {
            // Loads the skin classes by name through reflection, so this code does not reference
            // them at compile time. It calls SkinManager.getInstance().clearSkin(context) and then
            // the static SkinInfo.clear(context).
            Class<?> skinManagerClass = Class.forName("cn.feng.skin.manager.loader.SkinManager");

            Method getInstance = skinManagerClass.getMethod("getInstance");
            Object managerInstance = getInstance.invoke(null);

            Method clearSkin = skinManagerClass.getMethod("clearSkin", Context.class);
            clearSkin.invoke(managerInstance, context);

            Class<?> skinInfoClass = Class.forName("com.ximalaya.ting.android.host.data.model.setting.SkinInfo");
            Method clear = skinInfoClass.getMethod("clear", Context.class);
            clear.invoke(null, context);
        } catch (ClassNotFoundException e) {
            // Each of the four reflection failures is reported to CrashReport and swallowed. A
            // failure in the SkinManager step skips SkinInfo.clear, and other runtime exceptions
            // propagate.
            CrashReport.postCatchedException(e);
        } catch (NoSuchMethodException e) {
            CrashReport.postCatchedException(e);
        } catch (IllegalAccessException e) {
            CrashReport.postCatchedException(e);
        } catch (InvocationTargetException e) {
            CrashReport.postCatchedException(e);
        }
    }

}
