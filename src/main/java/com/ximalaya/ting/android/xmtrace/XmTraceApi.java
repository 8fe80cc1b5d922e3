/*
 * Runs automatic event tracing for the app. start checks the callback and, if tracing should run,
 * calls init. init starts a dedicated handler thread, loads the local tracking config in the
 * background, reports the native config version to the server, and listens for
 * foreground/background and connectivity changes. View, page and dialog Events and builder-made
 * UploadEvents all become messages on TraceEventHandler, so matching and saving happen on one
 * thread; Events wait in pendingEvents until configData is ready. saveAndUpload hands each
 * UploadEvent to the callback logger or stores it in TraceDatabase, then schedules single or batch
 * encrypted uploads on a one-thread executor. Each upload reply goes through handleUploadResponse,
 * which can switch tracing on or off, change the page size and start a config download, while
 * UploadRetryScheduler spaces out retries of failed version reports and downloads.
 */
package com.ximalaya.ting.android.xmtrace;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.time.TimeUtils;
import com.ximalaya.ting.android.xmtrace.database.TraceDatabase;
import com.ximalaya.ting.android.xmtrace.database.TraceEvent;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.Global;
import com.ximalaya.ting.android.xmtrace.model.SampleTraceData;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.net.AppLifecycleMonitor;
import com.ximalaya.ting.android.xmtrace.net.CryptoUtil;
import com.ximalaya.ting.android.xmtrace.net.DeviceInfoUtils;
import com.ximalaya.ting.android.xmtrace.net.Logger2;
import com.ximalaya.ting.android.xmtrace.net.NetUtil;
import com.ximalaya.ting.android.xmtrace.net.ViewTraceUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动埋点 启动类
 */
public class XmTraceApi {

    /**
     * When true, isTracingActive returns true whatever the other switches say, and saveAndUpload
     * sends each event's JSON to replyHandler as message 3 instead of storing or uploading it.
     */
    private boolean offlineMode = false;
    /**
     * Master switch written by start, setTraceEnabled and handleUploadResponse; isTracingActive
     * also requires traceSettings.shouldTrace.
     */
    private boolean traceEnabled = true;

    private TraceCallback traceCallback;
    private TraceEventHandler eventHandler;
    private Context context;
    private String appKey;
    /**
     * Stays false from loadConfigAsync until the handler processes MSG_LOAD_LOCAL_SUCCESS;
     * handleEvent queues events while this is false or configData is null.
     */
    private boolean configReady = false;
    /**
     * Config that events are matched against; setConfigData replaces it after a local load or a
     * downloaded update.
     */
    private ConfigDataModel configData;
    // 0位表示本地数据加载状态 1位表示远端数据加载状态
    private AtomicIntegerArray loadStates = new AtomicIntegerArray(2);
    /**
     * Returned by isReady.
     */
    private boolean ready = false;
    // 异步上传lock
    private final Object uploadLock = new Object();
    /**
     * Copied into every Global header built for an upload.
     */
    private double latitude, longitude;
    /**
     * Set at the end of init, or directly in start when tracing is off, so isInitDone reports that
     * start has finished, not that tracing is running.
     */
    private AtomicBoolean initDone = new AtomicBoolean(false);

    /**
     * Reset by start; the first onForeground consumes it and sends startUp type 6, and later
     * foregrounds send type 7.
     */
    private boolean firstLaunch = true;
    private ThreadPoolExecutor uploadExecutor;
    /**
     * Page-show events waiting for their data provider, keyed by getPageObjStringValue; a second
     * event for the same page replaces the first.
     */
    private ConcurrentMap<String, Event> pendingPageEvents = new ConcurrentHashMap<>();
    /**
     * Non-null only while the page-flush timer is scheduled; startPageTimer creates it and the
     * timer task cancels it once pendingPageEvents is empty.
     */
    private Timer pageWaitTimer = null;
    /**
     * Time of the last batch upload whose network call did not throw; MSG_APP_START_UP compares it
     * against a two-minute gap.
     */
    private long lastUploadTime;
    /**
     * Counts events flagged for immediate upload while the config is missing, capped at 10 per
     * process.
     */
    private int uploadAtOnceCount = 0;
    private Gson gson = new Gson();
    private Handler mainThreadHandler;
    private TraceConfig traceSettings;
    // 配置文件就绪之前缓存的事件
    private CopyOnWriteArrayList<Event> pendingEvents;
    private Handler replyHandler;
    /**
     * Mirrors the "clear_db_cache" preference read in init.
     */
    private boolean cacheCleared = false;
    /**
     * Despite its name, holds a database row id: -1 until a batch upload deletes rows, then the
     * last id deleted. saveAndUpload measures new rows from it.
     */
    private long lastTriggerTime = -1;
    private UploadListener uploadListener;
    private boolean uploadListenerEnabled;
    /**
     * Persisted by setUploadDebug; when true, saveAndUpload also posts each event as plain JSON
     * through SingleUploadTask.
     */
    private boolean uploadDebug;
    private PendingFlushListener flushListener;
    /**
     * Null while in the foreground; onBackground sets "background" or "lockScreen" depending on
     * whether the screen is on.
     */
    private String backgroundState = null;
    /**
     * Static, so it is captured once when the class loads and the same value goes into every
     * UploadEvent.
     */
    private static long appStartTime = TimeUtils.currentTimeMillis();
    /**
     * Set on each foreground and cleared to 0 on background; the difference gives the foreground
     * duration reported by onBackground.
     */
    private long foregroundStartTime = 0;

    /**
     * The only instance is the one held by InstanceHolder.
     */
    private XmTraceApi() {
    }


    /**
     * Process-wide singleton that counts consecutive failures of the version report or config
     * download and keeps at most one pending retry Timer. A failure calls incrementFailCount, then
     * scheduleRetry picks a delay from getRetryDelay, and a success calls cancelRetry.
     */
    static class UploadRetryScheduler {
        static UploadRetryScheduler instance = new UploadRetryScheduler();
        private Timer retryTimer;
        /**
         * A single field shared by both retry kinds: the latest scheduleRetry call decides what a
         * pending timer will do when it fires.
         */
        private int retryType = 0;
        private int failCount = 0;

        static UploadRetryScheduler getInstance() {
            return instance;
        }

        /**
         * 触发配置文件重新下载定时器,延时指定时间进行下载
         * @param type 1: 版本信息上报  2: 配置文件下载
         */
        public void scheduleRetry(int type) {
            // Stored before posting, so the TimerTask reads the value current when it fires, not
            // when it was scheduled.
            retryType = type;
            // Without an event handler (tracing never initialised) no retry is scheduled at all.
            if (XmTraceApi.getInstance().getEventHandler() != null) {
                XmTraceApi.getInstance().getEventHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        long delay = getRetryDelay();
                        // A zero delay means failCount was reset, for example by cancelRetry,
                        // after scheduleRetry was called, so the retry is abandoned.
                        if (delay == 0) {
                            return;
                        }
                        // Replacing any pending timer keeps at most one retry outstanding.
                        if (retryTimer != null) {
                            retryTimer.cancel();
                            retryTimer = null;
                        }
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // If the device is offline when the timer fires, this retry is
                                // dropped; NetworkChangeReceiver later re-sends the version report
                                // while failCount is above zero.
                                if (!ViewTraceUtil.isNetworkConnected(XmTraceApi.getInstance().getContext())) {
                                    return;
                                }
                                // Type 1 re-sends the native version report; any other type
                                // re-downloads the currently active config version.
                                if (retryType == 1) {
                                    XmTraceApi.getInstance().requestConfigUpdate(
                                        new ConfigInfo.OsInfo(ConfigInfo.TYPE_NATIVE,
                                            XmTraceApi.getInstance().getTraceSettings().getDeviceId(), null));
                                } else {
                                    XmTraceApi.getInstance().downloadConfigFile(
                                        XmTraceApi.getInstance().getTraceSettings().getActiveVersion());
                                }
                            }
                        }, delay);
                        retryTimer = timer;
                    }
                });
            }
        }

        /**
         * 获取远端配置数据重试的间隔时间
         * @return ms
         */
        private long getRetryDelay() {
            // Backoff by failure count: 1 gives 120000 ms (2 minutes), 2 gives 4 minutes, 3 gives
            // 8 minutes, and 4 or more give 20 minutes; 0 gives no retry.
            if (failCount <= 0) {
                return 0;
            }
            if (failCount == 1) {
                return 1000 * 60 * 2;
            }
            if (failCount == 2) {
                return 1000 * 60 * 4;
            }
            if (failCount == 3) {
                return 1000 * 60 * 8;
            }
            return 1000 * 60 * 20;
        }

        int getFailCount() {
            return failCount;
        }

        /**
         * 取消配置文件重新下载定时器
         */
        void cancelRetry() {
            // Resetting first means a scheduleRetry runnable still waiting on the handler sees a
            // delay of 0 and schedules nothing.
            resetFailCount();
            if (retryTimer != null) {
                retryTimer.cancel();
                retryTimer = null;
            }
        }

        void incrementFailCount() {
            failCount++;
        }

        void resetFailCount() {
            failCount = 0;
        }
    }

    /**
     * Must run before any tracking; it stores context and settings and decides whether to
     * initialise. Tracing starts only when the callback's isDebug returns true and shouldTrace
     * then holds; in every other case init is skipped, traceEnabled ends false and initDone is
     * still set.
     */
    public void start(@NonNull Context context, @NonNull TraceConfig traceSettings) {
        this.context = context;
        this.traceSettings = traceSettings;
        appKey = traceSettings.getTraceName();
        firstLaunch = true;

        mainThreadHandler = new Handler(Looper.getMainLooper());
        traceEnabled = hasStoredConfig();

        if (traceEnabled) {
            // forceTrace is set from the callback's isReady before shouldTrace is consulted on the
            // next line.
            traceSettings.setForceTrace(traceSettings.getCallback().isReady());

            if (traceSettings.shouldTrace()) {
                init(context);
            } else {
                traceEnabled = false;
                initDone.set(true);
            }
            return;
        }

        initDone.set(true);
        traceEnabled = false;
    }

    public static XmTraceApi getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    /**
     * The order of steps matters: eventHandler must exist before checkUploadLimit, the lifecycle
     * listener, loadConfigAsync and requestConfigUpdate run, because their results are posted to
     * it. initDone is set only after everything is wired.
     */
    protected void init(Context context) {
        Logger2.debug("XMTraceApi", "init start");

        HandlerThread t = new HandlerThread("xm_trace_event_thread");
        // Priority 10 is Thread.MAX_PRIORITY.
        t.setPriority(10);
        t.start();

        eventHandler = new TraceEventHandler(t.getLooper());

        // May replace the page size with the host app's version code before any event is saved.
        checkUploadLimit(traceSettings);
        // 监听APP生命周期
        initSessionTracking();
        loadConfigAsync();
        requestConfigUpdate(new ConfigInfo.OsInfo(ConfigInfo.TYPE_NATIVE, traceSettings.getDeviceId(), null));
        PluginAgent.initScreenValue(context);
        traceEnabled = true;

        TimeUtils.init();
        // 注册网络状态广播
        registerNetworkReceiver();
        // In non-default mode events go to the callback logger instead of the database, so rows
        // left from an earlier default-mode run are flushed once through MSG_UPLOAD_CLEAR_CACHE.
        // Default mode resets the preference so the flush runs again after the next switch.
        if (!traceSettings.isDefaultMode()) {
            cacheCleared = TraceConfig.getPrefBoolean(context, "clear_db_cache", false);
            if (!cacheCleared) {
                eventHandler.sendMessage(eventHandler.obtainMessage(TraceEventHandler.MSG_UPLOAD_CLEAR_CACHE));
            }
        } else {
            TraceConfig.setPrefBoolean(context, "clear_db_cache", false);
        }
        initDone.set(true);
        Logger2.debug("XMTraceApi", "init finish");
    }

    public boolean isInitDone() {
        return initDone.get();
    }

    /**
     * Reached only through postTraceEnabled, so any init it starts runs on the main looper.
     */
    private void setTraceEnabled(boolean enable) {
        traceEnabled = enable;
        // The switch is persisted; enabling also runs init when no event handler exists yet.
        TraceConfig.setAutoTraceSwitch(context, enable);
        if (enable && eventHandler == null) {
            init(context);
        }
    }

    boolean isTracingActive() {
        // && binds tighter than ||, so this reads as (traceEnabled && settings present &&
        // shouldTrace) || offlineMode; offlineMode alone makes tracing active.
        return traceEnabled && traceSettings != null && traceSettings.shouldTrace() || offlineMode;
    }

    /**
     * Passes straight to the host callback, bypassing config matching and the database; it does
     * nothing before start has stored settings.
     */
    public void trackEvent(String dataId, String metaId, Map<String, Object> params) {
        if (traceSettings == null) {
            return;
        }
        traceSettings.getCallback().reportEvent(dataId, metaId, params);
    }

    public Context getContext() {
        return context;
    }

    private boolean hasStoredConfig() {
        // start enables tracing only when this returns true, so the callback's isDebug result
        // gates everything.
        return traceSettings.getCallback().isDebug();
    }

    private void checkUploadLimit(TraceConfig traceSettings) {
        // The version code becomes the page size only when it is 30 or more: 25 leaves the current
        // size, 40 sets it to 40.
        if (traceSettings != null) {
            int ver = traceSettings.getCallback().getVersionCode();
            if (ver >= 30) {
                traceSettings.setPageSize(ver);
            }
        }
    }

    /**
     * Called on the handler thread with a new config. Queued events are replayed as
     * MSG_REALTIME_HANDLE messages. If tracing turns inactive part-way, the method returns at
     * once, leaving the list intact and skipping the flush listener.
     */
    public synchronized void setConfigData(ConfigDataModel data) {
        this.configData = data;
        if (pendingEvents != null && pendingEvents.size() > 0) {
            for (Event event : pendingEvents) {
                if (isTracingActive() && getEventHandler() != null) {
                    // sendMessage only enqueues, so these events are handled after the current
                    // MSG_LOAD_LOCAL_SUCCESS message finishes and has set configReady.
                    getEventHandler().sendMessage(eventHandler.obtainMessage(TraceEventHandler.MSG_REALTIME_HANDLE, event));
                } else {
                    return;
                }
            }
            // Cleared only after every event was re-posted; the events now live in the handler
            // queue.
            pendingEvents.clear();
        }
        if (flushListener != null) {
            // Signals listeners with code 3 that the config changed and the queued events were
            // released.
            flushListener.onFlush(3);
        }
    }

    /**
     * Decides whether a reported version needs a download, and records a new one as the remote
     * version. An empty version returns false. A version different from the active one returns
     * true. For the same version, it returns true only if the local load has finished (slot 0 is
     * 1) and produced no configData, that is, no usable local file exists.
     */
    private synchronized boolean shouldDownloadConfig(ConfigInfo.VersionInfo info) {
        boolean download = true;
        if (info == null || TextUtils.isEmpty(info.versionValue)) {
            return false;
        }
        if (!info.equals(traceSettings.getActiveVersion())) {
            traceSettings.setRemoteVersion(info);
        } else {
            // 配置文件已存在对应版本且也已下载
            if (loadStates.get(0) != 1 || configData != null) {
                download = false;
            }
        }
        return download;
    }

    private synchronized void addPendingEvent(Event event) {
        if (pendingEvents == null) {
            pendingEvents = new CopyOnWriteArrayList<>();
        }
        // Keeps the first 150 events; later ones are dropped without notice until the list is
        // cleared or replayed.
        if (pendingEvents.size() < 150) {
            pendingEvents.add(event);
        }
    }

    private void clearPendingEvents() {
        if (pendingEvents != null) {
            pendingEvents.clear();
        }
    }

    @Nullable
    public TraceEventHandler getEventHandler() {
        return eventHandler;
    }

    Handler getUiHandler() {
        return replyHandler;
    }

    /**
     * Asks TraceConfigManager to fetch the main config for the given version. When offline, only
     * the failure count rises; no timer is scheduled here, and the connectivity receiver takes
     * over. An empty config URL aborts silently.
     */
    private void downloadConfigFile(final ConfigInfo.VersionInfo versionInfo) {
        Logger2.debug("XmTraceApi", "下载配置文件开始 ----------");
        if (!ViewTraceUtil.isNetworkConnected(context)) {
            UploadRetryScheduler.getInstance().incrementFailCount();
            return;
        }
        if (mainThreadHandler != null) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    String url = traceSettings.buildConfigUrl();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    // Tags the version as the main app config; the false argument marks the task
                    // as non-bundle, which MSG_DOWNLOAD_CONFIG_RESULT uses to update traceSettings
                    // rather than BundleConfigManager.
                    versionInfo.setBundle("mainApp");
                    TraceConfigManager.enqueueDownload(
                        new TraceConfigManager.DownloadTask(versionInfo, url, traceSettings.getConfigFileName(), false));
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void requestConfigUpdate(ConfigInfo.OsInfo... list) {
        if (list == null || list.length <= 0) {
            UploadRetryScheduler.getInstance().incrementFailCount();
            return;
        }
        TraceConfigManager
            .uploadVersionInfos(traceSettings.getDeviceId(), traceSettings.getTraceName(), traceSettings.getCdnUrl(),
                Arrays.asList(list));
    }

    public String getAppKey() {
        return appKey;
    }

    public TraceConfig getTraceSettings() {
        return traceSettings;
    }

    @SuppressLint("StaticFieldLeak")
    private void loadConfigAsync() {
        configReady = false;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ConfigDataModel data = TraceConfigManager.loadLocalConfig(traceSettings, context);
                // Incremented before the checks below so a concurrent shouldDownloadConfig sees
                // the local load as finished.
                loadStates.addAndGet(0, 1);
                if (getEventHandler() != null) {
                    // 本地没有配置文件 在线上报完成 触发下载
                    if (loadStates.get(1) == 2 && data == null) {
                        downloadConfigFile(traceSettings.getActiveVersion());
                    }
                    // Posted even when data is null so the handler can still set configReady.
                    getEventHandler()
                        .sendMessage(getEventHandler().obtainMessage(TraceEventHandler.MSG_LOAD_LOCAL_SUCCESS, data));
                }
                return null;
            }
        }.execute();
    }

    /**
     * Reports parameter errors through the callback under the "trace"/"paramErr" pair; it does
     * nothing before start.
     */
    public void trackParamError(Map<String, Object> params) {
        if (traceSettings == null) {
            return;
        }
        traceSettings.getCallback().reportEvent("trace", "paramErr", params);
    }

    /**
     * Lets a regained connection re-send the version report while failures are pending.
     */
    private void registerNetworkReceiver() {
        IntentFilter connectivity = new IntentFilter();
        connectivity.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        context.registerReceiver(receiver, connectivity);
    }

    /**
     * Runs on the handler thread for MSG_REALTIME_HANDLE. Events arriving before both configData
     * and configReady are set go into pendingEvents for setConfigData to replay.
     */
    private void handleEvent(Event event) {
        if (configData == null || !configReady) {
            addPendingEvent(event);
            Logger2.warn("XmTraceApi", "配置文件还未就绪-----viewId：" + event.getViewId());
            if (event.getEventType() == 1 && event.exposureEvent != null) {

            }
            if (event.logTag != null) {

            }
            return;
        }
        // Exceptions from matching are logged and swallowed, so one bad event cannot end the
        // handler thread's message loop.
        try {
            processEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches one captured Event against configData and turns it into an UploadEvent. The type
     * codes follow the lookup each branch calls: 0 view trace, 1 page exposure, 2 scroll, 3 dialog
     * trace event, 4 dialog view. Synchronized on this, the same lock as saveAndUpload and
     * startPageTimer.
     */
    private synchronized void processEvent(Event event) throws Exception {
        event.setCid(traceSettings.getCid());
        UploadEvent uploadEvent = null;

        if (event.getEventType() == 0) {
            event.findViewTraceConfigAndPackData(configData);
            // When the event carries logTag diagnostics but no config entry matched, a "find_null"
            // step with the active version is reported to the callback.
            if (event.logTag != null && event.trackEvent == null) {
                Map<String, Object> param = new HashMap<>();
                for (Map.Entry<String, String> entry : event.logTag.entrySet()) {
                    param.put(entry.getKey(), entry.getValue());
                }
                param.put("step", "find_null " + traceSettings.getActiveVersion());
                param.put("viewId", event.getViewId());
                param.put("time", "" + TimeUtils.currentTimeMillis());
                traceSettings.getCallback().reportEvent("clickEvent", "click", param);
            }
            // Unmatched view events produce no upload.
            if (event.trackEvent == null) {
                return;
            }
            uploadEvent = new UploadEvent(event.trackEvent.name, event.getClientTime(),
                event.trackEvent.dataId, event.trackEvent.metaId,
                event.getProperties(), false, appStartTime, event.greses, event.getSeq(), event.getCid());

            // A second diagnostic marks that a tagged event did match.
            if (event.logTag != null) {
                Map<String, Object> param = new HashMap<>();
                for (Map.Entry<String, String> entry : event.logTag.entrySet()) {
                    param.put(entry.getKey(), entry.getValue());
                }
                param.put("step", "realEvent");
                param.put("viewId", event.getViewId());
                param.put("time", "" + TimeUtils.currentTimeMillis());
                traceSettings.getCallback().reportEvent("clickEvent", "click", param);
            }
        } else if (event.getEventType() == 1) {
            // For a page show whose provider has no data yet, the event is cached and the flush
            // timer started. Matching still continues below, where isNeedWaiting can stop the
            // upload so the cached copy is sent later.
            if (event.exposureEvent.isShowPage()) {
                AutoTraceHelper.IDataProvider provider = event.getDataProvider();
                if (provider != null && event.getPageAppendData() == null && event.exposureEvent.isShowPage()) {
                    Object pageShowExtra = provider.getData();
                    if (pageShowExtra != null) {
                        event.setPageAppendData(pageShowExtra);
                    } else {
                        // 页面附加数据尚未就绪，先缓存页面事件
                        cachePageEvent(event);
                        // 启动定时任务,每隔3.5秒获取一次页面附加数据
                        startPageTimer();
                    }
                }
            } else {
                // A non-show page event releases the cached show for the same page: the provider
                // is tried once more, and the show is uploaded even if data is still null, so it
                // is not lost.
                Event tmpEvent = removePageEvent(event.getPageObjStringValue());
                if (tmpEvent != null) {
                    AutoTraceHelper.IDataProvider provider = tmpEvent.getDataProvider();
                    if (provider != null && tmpEvent.getPageAppendData() == null) {
                        Object pageShowExtra = provider.getData();
                        if (pageShowExtra != null) {
                            tmpEvent.setPageAppendData(pageShowExtra);
                        }
                    }
                    processPageEvent(tmpEvent);
                }
            }
            event.findPageEventConfigAndParseValue(configData);
            if (event.isInvalid()) {
                return;
            }
            // An exposure marked as waiting is not uploaded here; flushPageEvents or a later
            // non-show event for the page sends the cached copy.
            if (event.exposureEvent.isNeedWaiting()) {
                return;
            }
            if (event.exposureEvent == null || event.exposureEvent.name == null) {
                return;
            }
            // An exposure without attributes is uploaded now, so any cached copy is removed to
            // keep flushPageEvents from sending it a second time.
            if ((event.exposureEvent.attrs == null || event.exposureEvent.attrs.size() <= 0)
                && event.getDataProvider() != null) {
                removePageEvent(event.getPageObjStringValue());
            }
            uploadEvent = new UploadEvent(event.exposureEvent.name, event.getClientTime(),
                event.exposureEvent.dataId, event.exposureEvent.metaId,
                event.getProperties(), false, appStartTime, event.greses, event.getSeq(), event.getCid());
        } else if (event.getEventType() == 2) {
            event.findAndParseScrollEvent(configData);
            if (event.trackEvent != null) {
                uploadEvent = new UploadEvent(event.trackEvent.name, event.getClientTime(),
                    event.trackEvent.dataId, event.trackEvent.metaId,
                    event.getProperties(), false, appStartTime, event.greses, event.getSeq(), event.getCid());
            }
        } else if (event.getEventType() == 3) {
            event.findAndParseDialogTraceEvent(configData);
            if (event.trackEvent != null) {
                uploadEvent = new UploadEvent(event.trackEvent.name, event.getClientTime(),
                    event.trackEvent.dataId, event.trackEvent.metaId,
                    event.getProperties(), false, appStartTime, event.greses, event.getSeq(), event.getCid());
            }
        } else if (event.getEventType() == 4) {
            event.findAndParseDialogViewEvent(configData);
            if (event.dialogExposure != null) {
                uploadEvent = new UploadEvent(event.dialogExposure.name, event.getClientTime(),
                    event.dialogExposure.dataId, event.dialogExposure.metaId,
                    event.getProperties(), false, appStartTime, event.greses, event.getSeq(), event.getCid());
            }
        }

        // Only an event that matched a config entry reaches storage.
        if (uploadEvent != null) {
            saveAndUpload(uploadEvent);
        }
    }

    /**
     * 解析配置, 处理缓存的PageEvent
     *
     * @param event PageEvent
     */
    private void processPageEvent(Event event) throws Exception {
        // Looks the page up again in the current configData, so a config updated while the event
        // waited is used. An unmatched page, or one with no exposure name, uploads nothing.
        ConfigModel.ExposureEvent exposureEvent = event.findPageConfig(configData);
        if (exposureEvent != null) {
            event.parseWaitingPageEvent(exposureEvent);
            if (event.exposureEvent.name != null) {
                saveAndUpload(
                    new UploadEvent(event.exposureEvent.name, event.getClientTime(),
                        event.exposureEvent.dataId, event.exposureEvent.metaId,
                        event.getProperties(), false, appStartTime, event.greses, event.getSeq(), event.getCid()));
            }
        }
    }

    private void cachePageEvent(Event pageEvent) {
        if (pageEvent == null) {
            return;
        }
        // Later events for the same page key overwrite earlier waiting ones.
        pendingPageEvents.put(pageEvent.getPageObjStringValue(), pageEvent);
    }

    /**
     * Synchronized like processEvent, so only one timer can exist. The task runs on the Timer's
     * own thread, calling flushPageEvents and then cancelling itself once nothing is waiting.
     */
    private synchronized void startPageTimer() {
        if (pageWaitTimer == null) {
            pageWaitTimer = new Timer();
            // 延迟1500ms开始定时,每3500ms处理
            pageWaitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    flushPageEvents();
                    // processEvent caches events while holding this same lock, so an event cached
                    // concurrently either keeps this timer alive or finds it null and starts a new
                    // one.
                    synchronized (XmTraceApi.this) {
                        if (pendingPageEvents.size() == 0) {
                            pageWaitTimer.cancel();
                            pageWaitTimer = null;
                        }
                    }
                }
            }, 1500, 3500);
        }
    }

    /**
     * 处理缓存的页面事件
     */
    private void flushPageEvents() {
        // The ConcurrentHashMap allows entries to be removed while it is being iterated. Events
        // without a provider are sent at once; those with one wait, with no cap on attempts, until
        // getData returns non-null.
        if (pendingPageEvents.size() == 0) return;
        for (Map.Entry<String, Event> entry : pendingPageEvents.entrySet()) {
            Event event = entry.getValue();
            AutoTraceHelper.IDataProvider provider = event.getDataProvider();
            if (provider == null) {
                sendPageEvent(event);
                removePageEvent(entry.getKey());
                continue;
            }
            Object pageShowExtra = provider.getData();
            if (pageShowExtra != null) {
                event.setPageAppendData(pageShowExtra);
                sendPageEvent(event);
                removePageEvent(entry.getKey());
            }
        }
    }

    /**
     * 提交PageEvent执行
     *
     * @param event pageEvent
     */
    private void sendPageEvent(Event event) {
        // Moves the upload onto the handler thread, where MSG_DELAY_PAGE_HANDLE calls
        // processPageEvent; the event is dropped if there is no handler.
        if (getEventHandler() != null) {
            getEventHandler()
                .sendMessage(getEventHandler().obtainMessage(TraceEventHandler.MSG_DELAY_PAGE_HANDLE, event));
        }
    }

    public Event removePageEvent(String id) {
        // Returns null when nothing is cached for the id.
        return pendingPageEvents.remove(id);
    }

    private Global buildGlobalInfo() {
        // Builds the device and network snapshot sent as the header line of each encrypted upload;
        // it is rebuilt per upload, so network mode, IP and client send time reflect that moment.
        Global global = new Global();
        String carrierOperator = DeviceInfoUtils.getCarrierOperator(context);
        String networkMode = DeviceInfoUtils.getNetworkMode(context);
        String imei = DeviceInfoUtils.getImei(context);
        String ip = DeviceInfoUtils.getIp(context);
        long clientTime = TimeUtils.currentTimeMillis();
        global.setDeviceName("android");
        global.setDeviceType(DeviceInfoUtils.DEVICE_TYPE);
        global.setManufacturer(DeviceInfoUtils.MANUFACTURER);
        global.setOs(DeviceInfoUtils.OS);
        global.setMacAddress(DeviceInfoUtils.MAC_ADDRESS);
        global.setVersion(traceSettings.getDeviceId());
        global.setDeviceId(getAppKey());
        global.setChannel(traceSettings.getExtra());
        global.setCarrierOperator(carrierOperator);
        global.setNetworkMode(networkMode);
        global.setImei(imei);
        global.setIp(ip);
        global.setWidth(DeviceInfoUtils.getScreenSize(context)[0]);
        global.setHeight(DeviceInfoUtils.getScreenSize(context)[1]);
        global.setLatitude(latitude);
        global.setLongitude(longitude);
        global.setClientSendTime(clientTime);
        global.setUid(traceSettings.getUid());
        global.setAppId(traceSettings.getAppKey());
        global.setExt(traceSettings.getCallback().getExtras());
        if (traceSettings.getCallback() != null) {
            global.setClientAb(traceSettings.getCallback().getAppKey());
            global.setServerAb(traceSettings.getCallback().getDeviceId());
        }
        return global;
    }

    /**
     * 保存上报事件
     * 由于会涉及到异步上传, 所以保存上报事件需加同步锁
     */
    private synchronized void saveAndUpload(UploadEvent event) {
        String eventContent = gson.toJson(event);
        if (offlineMode) {
            replyHandler
                .sendMessage(replyHandler.obtainMessage(3, eventContent));
            return;
        }
        // The debug copy is sent in addition to, not instead of, the normal path below.
        if (uploadDebug) {
            uploadInBackground(event);
        }
        if (uploadListenerEnabled && uploadListener != null) {
            // Runs synchronously while this object's lock is held.
            uploadListener.onUpload(event);
        }
        if (!traceSettings.isDefaultMode()) {
            traceSettings.getCallback().logEvent("vtTrack", event.serviceId, eventContent);
        } else {
            // 每次启动默认立即上传少量数据
            if (traceSettings.isConfigMissing() && this.uploadAtOnceCount < 10) {
                this.uploadAtOnceCount++;
                event.setUploadAtOnce(true);
            }
            TraceDatabase database = TraceDatabase.getInstance(context);
            // A negative row id means the insert failed.
            long rowId = database.insertEvent(eventContent);
            // When TraceSwitch is disabled, rows only accumulate until a batch is triggered by
            // MSG_APP_START_UP or MSG_BATCH_UPLOAD_EVENT.
            if (TraceSwitch.getInstance().isEnabled()) {
                // A failed save is reported and then uploaded directly with row 0; SaveEventTask
                // deletes only rows above 0, so nothing is removed.
                if (rowId < 0) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("step", "save_fail");
                    param.put("viewId", "" + event.getDataId());
                    param.put("time", "" + TimeUtils.currentTimeMillis());
                    traceSettings.getCallback().reportEvent("clickEvent", "click", param);
                    // 直接上传
                    uploadSavedEvent(0, eventContent);
                }
                if (rowId >= 0 && lastTriggerTime > 0) {
                    // Counts rows inserted since the last batch deletion. With lastTriggerTime 100
                    // and page size 50, row 150 gives 50 and triggers a batch limited to 50 rows,
                    // while row 140 only sends an immediate-flag event on its own.
                    if ((rowId - lastTriggerTime) >= traceSettings.getPageSize()) {
                        triggerBatchUpload(true, (int) (rowId - lastTriggerTime));
                    } else if (event.isUploadAtOnce()) {
                        // 直接上传
                        uploadSavedEvent(rowId, eventContent);
                    }
                } else if (rowId >= 0) {
                    // 首次上传或者是App进程重启后上传
                    long count = database.count();
                    // Before any batch has succeeded in this process, the total stored row count
                    // is compared with the page size instead.
                    if (count >= traceSettings.getPageSize()) {
                        triggerBatchUpload(true, (int) count);
                    } else if (event.isUploadAtOnce()) {
                        // 直接上传
                        uploadSavedEvent(rowId, eventContent);
                    }
                }
            }
        }
    }

    /**
     * 上报并清空本地缓存的事件
     */
    private void uploadAllCachedEvents() throws Exception {
        // Used once in non-default mode: stored rows go to the callback logger, the table is
        // cleared, and the preference stops init from repeating this.
        TraceDatabase database = TraceDatabase.getInstance(context);
        uploadCachedBatch(database);
        database.clear();
        TraceConfig.setPrefBoolean(context, "clear_db_cache", true);
    }

    /**
     * 批量上传
     * @param database 数据库
     */
    private void uploadCachedBatch(TraceDatabase database) {
        // Logs up to 200 stored events, deletes that many, and repeats while a full page of 200
        // was read and the delete succeeded. With 450 rows and each delete succeeding, passes of
        // 200, 200 and 50 run.
        List<String> contents = database.queryContents(200);
        int size = contents.size();
        if (size > 0) {
            Gson gson = new Gson();
            for (String ele : contents) {
                UploadEvent event = gson.fromJson(ele, UploadEvent.class);
                traceSettings.getCallback().logEvent("vtTrack", event.serviceId, ele);
            }
            contents.clear();
            if (database.deleteLatest(size) && size >= 200) {
                uploadCachedBatch(database);
            }
        }
    }

    private void ensureUploadExecutor() {
        // Created lazily under uploadLock with a second null check. Core size 0, max 1 and an
        // unbounded queue give one worker that runs all single and batch uploads in submission
        // order and exits when idle.
        if (uploadExecutor == null) {
            synchronized (uploadLock) {
                if (uploadExecutor == null) {
                    uploadExecutor = new ThreadPoolExecutor(0, 1,
                        0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            return new Thread(r, "上传埋点数据线程");
                        }
                    });
                }
            }
        }
    }

    private void uploadInBackground(UploadEvent event) {
        ensureUploadExecutor();
        uploadExecutor.execute(new SingleUploadTask(event));
    }

    private void uploadSavedEvent(long row, String event) {
        ensureUploadExecutor();
        uploadExecutor.execute(new SaveEventTask(row, event));
    }

    /**
     * Skips the batch when offline or when any task is already queued, so repeated triggers
     * collapse into one pending batch; a task already running is not in the queue and does not
     * block a new one.
     */
    private void triggerBatchUpload(boolean limited, int limit) {
        ensureUploadExecutor();
        if (ViewTraceUtil.isNetworkConnected(context)) {
            BlockingQueue<Runnable> queue = uploadExecutor.getQueue();
            if (queue == null || queue.size() < 1) {
                uploadExecutor.execute(new BatchUploadTask(limited, limit));
            }
        }
    }

    /**
     * Builds manually tracked events such as startUp, pageview, pageExit and click. send validates
     * the event and posts it as MSG_USER_TRACK, skipping config matching. The static page records
     * are shared by all builders to compute page durations and previous pages.
     */
    public static class TraceEventBuilder {
        private boolean uploadAtOnce = false;
        private int metaId;
        private String serviceId;
        private List<ConfigModel.GRes> resources;
        private String pageName;
        /**
         * Defaults to 6, the cold-start code, which also marks the event for immediate upload in
         * send.
         */
        private int startUpType = 6;

        private Map<String, String> params = new HashMap<>();
        /**
         * Start records by page name: pageview adds one and pageExit removes it to compute
         * durationTime.
         */
        private static ConcurrentMap<String, PageStartRecord> pageStartTimes = new ConcurrentHashMap<>();
        /**
         * The most recent pageview; it serves as the current page for exits and as prevPage for
         * the next pageview.
         */
        private static PageStartRecord lastPageRecord;

        public TraceEventBuilder(int metaId, String serviceId) {
            this.metaId = metaId;
            this.serviceId = serviceId;
        }

        public TraceEventBuilder() {
            this(-1, null);
        }

        public TraceEventBuilder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public TraceEventBuilder setMetaId(int metaId) {
            this.metaId = metaId;
            return this;
        }

        public static String getSourceModule() {
            return Event.getSrcModuleStr();
        }

        /**
         * Type 6 adds fromBack "0" and type 7 adds fromBack "1"; other values add no fromBack key.
         */
        public TraceEventBuilder startUp(int startUpType) {
            this.serviceId = "startUp";
            this.metaId = 1050;
            this.startUpType = startUpType;
            if (startUpType == 6) {
                params.put("fromBack", "0");
            } else if (startUpType == 7) {
                params.put("fromBack", "1");
            }
            return this;
        }

        public TraceEventBuilder pageView(int metaId, String currPage) {
            return pageViewWithParams(metaId, currPage, null);
        }

        public TraceEventBuilder pageViewWithParams(int metaId, String currPage, Map<String, String> params) {
            this.serviceId = "pageview";
            this.metaId = metaId;
            this.pageName = currPage;
            // Caller params are applied after currPage, so a "currPage" key in them overrides the
            // given page.
            this.params.put("currPage", currPage);
            if (params != null) {
                this.params.putAll(params);
            }
            Event.setExternalCurrPage(pageName);
            return this;
        }

        public TraceEventBuilder pageExit(int metaId) {
            return pageExitWithParams(metaId, null);
        }

        public TraceEventBuilder pageExitWithParams(int metaId, Map<String, String> params) {
            this.serviceId = "pageExit";
            this.metaId = metaId;
            // The page comes from the last pageview record, not from the pageName field, which
            // send fills from the same source when it is empty.
            this.params.put("currPage", getCurrentPage());
            if (params != null && params.size() > 0) {
                this.params.putAll(params);
            }
            return this;
        }

        public TraceEventBuilder click(int metaId) {
            return clickWithParams(metaId, null, null);
        }

        public TraceEventBuilder clickWithParams(int metaId, @Nullable String currModule, @Nullable Map<String, String> params) {
            this.serviceId = "click";
            this.metaId = metaId;
            if (params != null) {
                this.params.putAll(params);
            }
            if (currModule != null) {
                // The module is also stored in Event as the source module, which the next pageview
                // reads back as prevModule.
                this.params.put("currModule", currModule);
                Event.setSrcModuleStr(currModule);
            }
            return this;
        }

        public TraceEventBuilder putParam(@NonNull String key, String value) {
            this.params.put(key, value);
            return this;
        }

        /**
         * Debuggable builds throw on an empty serviceId or a metaId of 0 or less; other builds
         * drop the event silently.
         */
        public void send() {
            if (TextUtils.isEmpty(serviceId)) {
                if (ViewTraceUtil.isDebuggable(XmTraceApi.getInstance().getContext())) {
                    throw new NullPointerException("埋点创建失败 serviceId 不能为空！");
                } else {
                    return;
                }
            }

            if (metaId <= 0) {
                if (ViewTraceUtil.isDebuggable(XmTraceApi.getInstance().getContext())) {
                    throw new NullPointerException("埋点创建失败 metaId 不能是小于等于0 的数字！");
                } else {
                    return;
                }
            }
            // getPrevPage runs before lastPageRecord is replaced, so after pageviews of A and then
            // B, B's prevPage is A.
            if ("pageview".equals(serviceId)) {
                params.put("pageShowNum", "1");
                String prevModule = getSourceModule();
                if (prevModule != null) params.put("prevModule", prevModule);
                params.put("prevPage", getPrevPage());

                PageStartRecord record = new PageStartRecord(pageName, SystemClock.elapsedRealtime());
                pageStartTimes.put(pageName, record);
                lastPageRecord = record;
            } else if ("pageExit".equals(serviceId)) {
                if (TextUtils.isEmpty(pageName)) {
                    pageName = getCurrentPage();
                }
                if (pageName == null) {
                    // 未找到页面名称，丢弃 pageExit 事件
                    return;
                }

                PageStartRecord record = pageStartTimes.remove(pageName);
                long durationTime = 0;
                if (record != null) {
                    long endTime = SystemClock.elapsedRealtime();
                    // Uses elapsedRealtime, which wall-clock changes do not affect, rounded up to
                    // whole seconds: 1200 ms gives 2 and 0 ms gives 0.
                    durationTime = (long) Math.ceil((endTime - record.startTime) / 1000.0);
                    params.put("durationTime", durationTime + "");
                } else {
                    // 未找到开始时间，durationTime 设为0
                    params.put("durationTime", "0");
                }
            }
            // Every manual event gets a currPage, filled from the last pageview or Event's current
            // page.
            if (TextUtils.isEmpty(params.get("currPage"))) {
                params.put("currPage", getCurrentPage());
            }
            // Manual events carry dataId 0, cid 0, a true flag where config-matched events pass
            // false, and a sequence number from PluginAgent.
            UploadEvent uploadEvent = new UploadEvent(serviceId, TimeUtils.currentTimeMillis(), 0, metaId, params, true, appStartTime, resources, PluginAgent.getSeq(), 0);
            // When tracing is inactive or not initialised, the built event is discarded.
            if (XmTraceApi.getInstance() != null && XmTraceApi.getInstance().isTracingActive() && XmTraceApi.getInstance().getEventHandler() != null) {
                if ("startUp".equals(uploadEvent.serviceId)) {
                    // Only a cold start (type 6) is flagged for immediate upload; warm starts wait
                    // for batching.
                    if (startUpType == 6) {
                        uploadEvent.setUploadAtOnce(true);
                    }
                }
                if (uploadAtOnce) {
                    uploadEvent.setUploadAtOnce(true);
                }
                XmTraceApi.getInstance().getEventHandler()
                    .sendMessage(XmTraceApi.getInstance().getEventHandler().obtainMessage(TraceEventHandler.MSG_USER_TRACK, uploadEvent));

            }
        }

        private String getCurrentPage() {
            // Falls back to Event's current page string when no pageview has been sent through the
            // builder.
            if (lastPageRecord != null) return lastPageRecord.pageName;
            return Event.getCurrPageStr();
        }

        private String getPrevPage() {
            // Also pushes the name into Event as its external previous page; returns an empty
            // string when no pageview exists yet.
            if (lastPageRecord != null) {
                Event.setExternalPrePageStr(lastPageRecord.pageName);
                return lastPageRecord.pageName;
            }
            return "";
        }
    }

    /**
     * Pairs a page name with its elapsedRealtime start for duration calculation.
     */
    private static class PageStartRecord {
        public String pageName;
        public long startTime;

        public PageStartRecord(String pageName, long startTime) {
            this.pageName = pageName;
            this.startTime = startTime;
        }
    }

    public TraceCallback getCallback() {
        return traceCallback;
    }

    public interface TraceCallback {
        void onBundleConfigResult(String bundle, String version, String content, int cid);
    }

    /**
     * Reads an upload reply on the upload thread. A missing "enable" counts as true, and a missing
     * "sampling" counts as in-sample. When enabled but out of the sample, traceEnabled stays true
     * and only forceTrace is cleared. A null or empty reply, as after a network error, changes
     * nothing.
     */
    private void handleUploadResponse(String data) {
        Logger2.debug("XMTraceApi", "上传数据回调： " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                Boolean enabled = null;
                SampleTraceData traceData = null;
                if (object.has("enable")) {
                    enabled = object.optBoolean("enable");
                }
                if (object.has("sampling")) {
                    // Whether this device falls in the sample is computed by SampleTraceData from
                    // the sampling object and the appKey hash, which is 0 when appKey is null.
                    traceData = new SampleTraceData(object.optJSONObject("sampling"),
                        appKey != null ? appKey.hashCode() : 0);
                }
                // 表示没有执行抽样逻辑 进行默认值的处理
                boolean inSampling;
                if (traceData == null) {
                    inSampling = true;
                } else {
                    inSampling = traceData.inSamplingRange;
                }
                if (enabled == null) {
                    enabled = true;
                }
                if (enabled && inSampling) {
                    // Tracing is forced on, and setTraceEnabled runs on the main thread, only when
                    // tracing is not already active.
                    if (!traceEnabled || (traceEnabled && !traceSettings.shouldTrace())) {
                        traceSettings.setForceTrace(true);
                        postTraceEnabled(true);
                    }
                    traceEnabled = true;
                } else if (!enabled || !inSampling) {
                    if (traceEnabled && traceSettings.shouldTrace()) {
                        traceSettings.setForceTrace(false);
                        postTraceEnabled(false);
                    }
                    traceEnabled = enabled;
                }
                // org.json's optString returns an empty string when "configVersion" is absent, and
                // shouldDownloadConfig then refuses to download.
                String version = object.optString("configVersion");
                // When "pushSize" is absent the current page size is kept.
                traceSettings.setPageSize(object.optInt("pushSize", traceSettings.getPageSize()));
                // Defaults to 0 when the reply has no "cid".
                int cid = object.optInt("cid");
                ConfigInfo.VersionInfo activeInfo = new ConfigInfo.VersionInfo(null, version, cid);
                if (shouldDownloadConfig(activeInfo)) {
                    downloadConfigFile(activeInfo);
                }
                // 开关控制
                if (!isTracingActive()) {
                    // Events queued for the config are discarded once tracing is off.
                    clearPendingEvents();
                }
            } catch (JSONException e) {
                // Malformed replies are logged and otherwise ignored.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The preference is written only on a change, but every call with true also queues a config
     * fetch from the tracks URL.
     */
    public void setUploadDebug(boolean debug) {
        if (uploadDebug != debug) {
            uploadDebug = debug;
            TraceConfig.setPrefBoolean(context, "upload_debug", uploadDebug);
        }
        if (debug) {
            TraceConfigManager.enqueueConfigFetch(traceSettings.getTracksUrl());
        }
    }

    /**
     * Upload threads call this, so setTraceEnabled, and any init it starts, run on the main
     * looper.
     */
    private void postTraceEnabled(final boolean enable) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                setTraceEnabled(enable);
            }
        });
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A regained connection re-sends the native version report whenever failures are
            // pending, even when the failure was a config download.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && ViewTraceUtil.isNetworkConnected(context)) {
                if (UploadRetryScheduler.getInstance().getFailCount() > 0) {
                    requestConfigUpdate(new ConfigInfo.OsInfo(ConfigInfo.TYPE_NATIVE, traceSettings.getDeviceId(), null));
                }
            }
        }
    }

    /**
     * Runs on xm_trace_event_thread and serialises config updates, event matching and storage.
     * MSG_APP_START_UP carries arg1 9 on foreground and 16 on background.
     */
    class TraceEventHandler extends Handler {

        public static final int MSG_LOAD_LOCAL_SUCCESS = 1;
        public static final int MSG_UPDATE_CONFIG = 2;
        public static final int MSG_REALTIME_HANDLE = 4;
        public static final int MSG_USER_TRACK = 5;
        public static final int MSG_APP_START_UP = 8;
        public static final int MSG_UPLOAD_VERSION_INFO = 49;
        public static final int MSG_DOWNLOAD_CONFIG_RESULT = 48;
        public static final int MSG_BATCH_UPLOAD_EVENT = 50;
        public static final int MSG_UPLOAD_CLEAR_CACHE = 51;
        public static final int MSG_DELAY_PAGE_HANDLE = 52;

        TraceEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_LOCAL_SUCCESS:
                    // Null data (no local file) still sets configReady, but handleEvent keeps
                    // queuing until MSG_UPDATE_CONFIG supplies configData.
                    if (msg.obj instanceof ConfigDataModel) {
                        // 初始化逻辑页面信息
                        ConfigDataModel model = ((ConfigDataModel) msg.obj).initLogicPages();
                        setConfigData(model);
                        configReady = true;
                    } else {
                        configReady = true;
                    }
                    break;
                // Unlike the local load, an update does not touch configReady.
                case MSG_UPDATE_CONFIG:
                    if (msg.obj instanceof ConfigDataModel) {
                        ConfigDataModel model = ((ConfigDataModel) msg.obj).initLogicPages();
                        setConfigData(model);
                    }
                    break;
                case MSG_USER_TRACK:
                    if (msg.obj instanceof UploadEvent) {
                        UploadEvent event = (UploadEvent) msg.obj;
                        saveAndUpload(event);
                    }
                    break;
                case MSG_DOWNLOAD_CONFIG_RESULT:
                    if (msg.obj instanceof TraceConfigManager.DownloadTask) {
                        TraceConfigManager.DownloadTask task = (TraceConfigManager.DownloadTask) msg.obj;
                        // Error code 0 is success. The main config records and persists its
                        // version, bundle configs update BundleConfigManager, and either one
                        // cancels retries and resets the failure count.
                        if (task.errorCode == 0) {
                            if (!task.bundle) {
                                traceSettings.setLocalVersion(task.version);
                                traceSettings.saveVersionInfo(getContext(), task.version);
                            } else {
                                BundleConfigManager.getInstance().updateLocalVersion(task.version);
                            }
                            UploadRetryScheduler.getInstance().cancelRetry();
                        } else {
                            // Only main-config failures are backed off; every failure is reported
                            // to the callback with bundle, error code, version and message.
                            if (!task.bundle) {
                                UploadRetryScheduler.getInstance().incrementFailCount();
                                UploadRetryScheduler.getInstance().scheduleRetry(2);
                            }
                            Map<String, Object> param = new HashMap<>();
                            param.put("os", task.version.getBundle());
                            param.put("result", "" + task.errorCode);
                            param.put("version", task.version.bundleVersion);
                            param.put("errMsg", task.errorMessage);
                            traceSettings.getCallback().reportEvent("download", "traceConfig", param);
                        }
                    }
                    break;
                case MSG_APP_START_UP:
                    // Foreground messages (arg1 9) are ignored. Backgrounding starts a batch when
                    // two minutes have passed since the last batch upload and rows exist;
                    // lastUploadTime starts at 0, so the first backgrounding qualifies.
                    if (msg.arg1 != 9) {
                        if (TimeUtils.currentTimeMillis() - lastUploadTime >= 120000) {
                            TraceDatabase database = TraceDatabase.getInstance(context);
                            if (database.count() > 0) {
                                triggerBatchUpload(false, 0);
                            }
                        }
                    }
                    break;
                case MSG_BATCH_UPLOAD_EVENT:
                    // Runs an unlimited batch, still subject to the network and queue checks in
                    // triggerBatchUpload.
                    triggerBatchUpload(false, 0);
                    break;

                case MSG_UPLOAD_CLEAR_CACHE:
                    try {
                        uploadAllCachedEvents();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_UPLOAD_VERSION_INFO:
                    // Expects a three-element array of success flag, OsInfo and VersionInfos (or
                    // null); any other length is ignored.
                    Object[] objs = (Object[]) msg.obj;
                    if (objs.length == 3) {
                        ConfigInfo.VersionInfos info = null;
                        boolean success = (Boolean) objs[0];
                        ConfigInfo.OsInfo osInfo = (ConfigInfo.OsInfo) objs[1];
                        if (success && objs[2] != null) {
                            info = (ConfigInfo.VersionInfos) objs[2];
                        }
                        if (!success) {
                            // Only failed native reports back off with type 1 retries.
                            if (osInfo.type == ConfigInfo.TYPE_NATIVE) {
                                UploadRetryScheduler.getInstance().incrementFailCount();
                                UploadRetryScheduler.getInstance().scheduleRetry(1);
                            }
                        }
                        if (info != null && info.data != null) {
                            // Any reply carrying data cancels pending retries, including download
                            // retries.
                            UploadRetryScheduler.getInstance().cancelRetry();
                            for (ConfigInfo.VersionInfo versionInfo : info.data) {
                                if (versionInfo.type == ConfigInfo.TYPE_NATIVE) {
                                    // Marks the native version as known; loadConfigAsync reads
                                    // this to start a download it would otherwise skip.
                                    loadStates.set(1, 2);
                                    if (!TextUtils.isEmpty(versionInfo.versionValue)
                                        && shouldDownloadConfig(versionInfo)) {
                                        downloadConfigFile(versionInfo);
                                    }
                                } else if (versionInfo.type == ConfigInfo.TYPE_RN) {
                                    // RN entries are stored per bundle, and checkUpdates then runs
                                    // once for the whole reply.
                                    BundleConfigManager.getInstance()
                                        .putVersionInfo(versionInfo.getBundle(), versionInfo);
                                }
                            }
                            BundleConfigManager.getInstance().checkUpdates();
                        }
                    }
                    break;
                case MSG_DELAY_PAGE_HANDLE:
                    Object uploadEvent = msg.obj;
                    if (uploadEvent instanceof Event) {
                        try {
                            processPageEvent((Event) uploadEvent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_REALTIME_HANDLE:
                    Object dataEvent = msg.obj;
                    if (dataEvent instanceof Event) {
                        Event event = (Event) dataEvent;
                        handleEvent(event);
                    }
                    break;
            }
        }
    }

    /**
     * Posts one event as unencrypted JSON to the track-name URL; the reply is ignored and no
     * database row is involved.
     */
    private class SingleUploadTask implements Runnable {

        UploadEvent event;

        SingleUploadTask(UploadEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            try {
                String json = new Gson().toJson(event);
                NetUtil.postJson(traceSettings.getTrackNameUrl(), json, traceSettings.getCallback());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads one stored event at once instead of waiting for a batch. The database row is deleted
     * only after a non-empty reply, and the reply then goes through handleUploadResponse.
     */
    private class SaveEventTask implements Runnable {

        long rowId;
        String eventJson;

        SaveEventTask(long rowId, String event) {
            this.rowId = rowId;
            this.eventJson = event;
        }

        @Override
        public void run() {
            // The payload is the Global JSON, a newline, then the event JSON, encrypted with
            // CryptoUtil.
            byte[] target = CryptoUtil.encrypt(new StringBuilder(new Gson().toJson(buildGlobalInfo()) + "\n")
                .append(eventJson).toString(), "ENCRYPTION_KEY_PLACEHOLDER");
            // If encryption yields nothing, the row stays in the database for a later batch.
            if (target == null || target.length == 0) {
                return;
            }
            String resultStr = null;
            try {
                resultStr = NetUtil.uploadLog(target, traceSettings.getCollectorUrl(), traceSettings.getCallback());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A row id of 0, used by the save-failure path, never deletes anything.
            if (!TextUtils.isEmpty(resultStr) && rowId > 0) {
                TraceDatabase.getInstance(context).deleteById(rowId);
            }
            handleUploadResponse(resultStr);
        }
    }

    /**
     * Uploads a block of stored rows as one encrypted payload. Rows up to the returned id are
     * deleted only when the server gives a non-empty reply.
     */
    private class BatchUploadTask implements Runnable {

        boolean limited;
        int limit;

        BatchUploadTask(boolean limited, int limit) {
            this.limited = limited;
            this.limit = limit;
        }

        @Override
        public void run() {
            TraceDatabase database = TraceDatabase.getInstance(context);
            TraceEvent event;
            // A sample limit of 0 is treated as unset and replaced by 500.
            if (TraceSwitch.getInstance().getSampleLimit() == 0) {
                TraceSwitch.getInstance().setSampleLimit(500);
            }
            if (limited && limit > 0) {
                // Limited batches re-check the row count, since rows may have been deleted after
                // the trigger. The fetch size is min(sample limit, max size, limit): 500, 300 and
                // 60 give 60, while an unlimited batch would take 300.
                if (database.count() < traceSettings.getPageSize()) {
                    return;
                }

                event = database.fetchBatch((long) Math.min(Math.min(TraceSwitch.getInstance().getSampleLimit(), traceSettings.getMaxSize()), limit));
            } else {
                event = database.fetchBatch((long) Math.min(traceSettings.getMaxSize(), TraceSwitch.getInstance().getSampleLimit()));
            }
            // Nothing is sent when fetchBatch finds no content.
            if (event == null || TextUtils.isEmpty(event.getContent())) {
                return;
            }
            String content = event.getContent();
            // Used as the bound for deleteUpTo after a successful upload.
            int lastId = event.getId();
            byte[] target = CryptoUtil.encrypt(new StringBuilder(new Gson().toJson(buildGlobalInfo()) + "\n")
                .append(content).toString(), "ENCRYPTION_KEY_PLACEHOLDER");
            if (target == null || target.length == 0) {
                return;
            }

            String resultStr = null;
            try {
                resultStr = NetUtil.uploadLog(target, traceSettings.getCollectorUrl(), traceSettings.getCallback());
                // Updated only when uploadLog returns without throwing, even if its reply is
                // empty.
                lastUploadTime = TimeUtils.currentTimeMillis();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The deleted id becomes the baseline saveAndUpload uses to count newly inserted rows.
            if (!TextUtils.isEmpty(resultStr) && database.deleteUpTo(lastId)) {
                lastTriggerTime = lastId;
            }
            handleUploadResponse(resultStr);
        }
    }

    /**
     * Registers the lifecycle listener. Each foreground sends a startUp event, and each background
     * reports the foreground duration and may trigger a batch upload.
     */
    private void initSessionTracking() {
        AppLifecycleMonitor.init(context);
        foregroundStartTime = TimeUtils.currentTimeMillis();
        AppLifecycleMonitor.addListener(context, new AppLifecycleMonitor.AppStateListener() {
            @Override
            public void onForeground() {
                foregroundStartTime = TimeUtils.currentTimeMillis();

                Logger2.debug("XMTraceApi", "应用进入前台------");
                boolean isLockScreen = ViewTraceUtil.isLockScreen(AppLifecycleMonitor.getActivity());
                TraceEventBuilder builder;
                // The first foreground after start sends a cold start (6), and later ones send
                // warm starts (7).
                if (firstLaunch) {
                    firstLaunch = false;
                    builder = new TraceEventBuilder().startUp(6);
                } else {
                    builder = new TraceEventBuilder().startUp(7);
                }
                if (isLockScreen) {
                    // On a lock screen the startUp event carries isLockExposed "true".
                    builder.putParam("isLockExposed", "true").send();
                } else {
                    builder.send();
                }
                backgroundState = null;
                // arg1 9 tells the handler to skip the background batch check.
                if (isTracingActive() && getEventHandler() != null) {
                    getEventHandler().sendMessage(eventHandler.obtainMessage(
                        TraceEventHandler.MSG_APP_START_UP, 9, 0));
                }
            }

            @Override
            public void onBackground() {
                if (isTracingActive() && getEventHandler() != null) {
                    getEventHandler().sendMessage(eventHandler.obtainMessage(
                        TraceEventHandler.MSG_APP_START_UP, 16, 0));
                }
                boolean isScreenOn = isScreenOn();
                if (isScreenOn) backgroundState = "background";
                else backgroundState = "lockScreen";

                // 上报本次前台停留时长
                long backgroundTime = TimeUtils.currentTimeMillis();
                // Rounded up to whole seconds: a foreground of 5300 ms is reported as durationTime
                // 6.
                long durationTime = backgroundTime - foregroundStartTime;
                foregroundStartTime = 0;
                if (durationTime > 0) {
                    long seconds = (long) Math.ceil(durationTime / 1000.0);
                    new TraceEventBuilder().setMetaId(10548)
                        .setServiceId("background")
                        .putParam("durationTime", "" + seconds)
                        .send();
                }
                Logger2.debug("XMTraceApi", "应用进入后台------" + isScreenOn);
            }
        });
    }

    private boolean isScreenOn() {
        // Defaults to true when the power service lookup throws, so backgroundState becomes
        // "background".
        boolean isScreenOn = true;
        try {
            isScreenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        } catch (Exception e) {
        }
        return isScreenOn;
    }

    public PendingFlushListener getFlushListener() {
        return flushListener;
    }

    /**
     * setConfigData calls onFlush with code 3 after releasing queued events.
     */
    public interface PendingFlushListener {
        void onFlush(int what, Object... args);
    }


    /**
     * Called inside saveAndUpload, while its lock is held, when uploadListenerEnabled is true.
     */
    public interface UploadListener {
        void onUpload(UploadEvent event);
    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialisation ensures only one is built.
     */
    private static class InstanceHolder {
        public static XmTraceApi instance = new XmTraceApi();
    }
}
