package com.ximalaya.ting.android.xmtrace;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.time.TimeUtils;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.net.Logger2;
import com.ximalaya.ting.android.xmtrace.net.ViewTraceUtil;

import java.io.File;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Settings of the tracing module: who is traced (traceName = device token, appKey, uid), how
 * (mode 0 = default: events go to the database and the collector), the config versions, and the
 * server URLs. The URLs start with the "xmtrace.base_url" system property.
 */
public class TraceConfig {
    private static final String PREF_NAME = "xmtrace";
    private static final String KEY_AUTO_TRACE = "auto_trace_switch";
    private static final String KEY_LOCAL_VERSION = "local_config_version";
    private static final String DEFAULT_BASE_URL = "http://collector.example";

    /**
     * Where the downloaded config file is cached; set when a TraceConfig is built.
     */
    public static File cacheDir;
    /**
     * Key of the config file encryption (see CryptoUtil); the collector uses the same.
     */
    public static String signKey = "xmtrace-config-sign-key";

    private TraceHost traceHost;
    private String traceName;
    private String appKey;
    private boolean debug;
    private long uid;
    private String extra;
    private int mode;
    private int serviceType;
    private String version;
    private boolean forceTrace;
    private int pageSize = 20;
    private int maxSize = 200;
    private ConfigInfo.VersionInfo remoteVersion;
    private ConfigInfo.VersionInfo localVersion;

    private TraceConfig(Builder builder) {
        Context context = builder.context;
        cacheDir = context.getCacheDir();
        traceHost = builder.traceHost;
        traceName = builder.traceName;
        appKey = builder.appKey;
        debug = builder.debug;
        uid = builder.uid;
        extra = builder.extra;
        mode = builder.mode;
        serviceType = builder.serviceType;
        version = ViewTraceUtil.getMajorVersion(context);
        String saved = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_LOCAL_VERSION, null);
        if (saved != null) {
            localVersion = new Gson().fromJson(saved, ConfigInfo.VersionInfo.class);
        }
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * The switch the collector's answers turn on and off; read by DefaultCallback.isDebug() at the
     * next start.
     */
    public static void setAutoTraceSwitch(Context context, boolean enable) {
        setPrefBoolean(context, KEY_AUTO_TRACE, enable);
    }

    public TraceHost getCallback() {
        return traceHost;
    }

    public TraceHost getTraceHost() {
        return traceHost;
    }

    public boolean shouldTrace() {
        return forceTrace;
    }

    public void setForceTrace(boolean forceTrace) {
        this.forceTrace = forceTrace;
    }

    /**
     * The app version (first three parts), sent as "version".
     */
    public String getDeviceId() {
        return version;
    }

    /**
     * The device token, sent as the device id.
     */
    public String getTraceName() {
        return traceName;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * The channel.
     */
    public String getExtra() {
        return extra;
    }

    /**
     * The user id, 0 when no user is signed in.
     */
    public long getUid() {
        return uid;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getCid() {
        ConfigInfo.VersionInfo active = getActiveVersion();
        return active != null ? active.cid : 0;
    }

    /**
     * The version the server announced last, else the one whose config was downloaded last.
     */
    public ConfigInfo.VersionInfo getActiveVersion() {
        return remoteVersion != null ? remoteVersion : localVersion;
    }

    public void setRemoteVersion(ConfigInfo.VersionInfo remoteVersion) {
        this.remoteVersion = remoteVersion;
    }

    public void setLocalVersion(ConfigInfo.VersionInfo localVersion) {
        this.localVersion = localVersion;
    }

    public void saveVersionInfo(Context context, ConfigInfo.VersionInfo info) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_LOCAL_VERSION, new Gson().toJson(info)).apply();
    }

    public boolean isDefaultMode() {
        return mode == 0;
    }

    /**
     * True until a config file has been downloaded.
     */
    public boolean isConfigMissing() {
        return localVersion == null;
    }

    public String getConfigFileName() {
        return "xmtrace_" + appKey + ".cfg";
    }

    /**
     * Empty when no config version is known yet.
     */
    public String buildConfigUrl() {
        return buildConfigUrl(getActiveVersion());
    }

    /**
     * The config of one version; a bundle's config when info names a bundle.
     */
    public String buildConfigUrl(ConfigInfo.VersionInfo info) {
        if (info == null || TextUtils.isEmpty(info.versionValue)) {
            return "";
        }
        String url = baseUrl() + "/xmtrace/config?appKey=" + appKey + "&version=" + info.versionValue;
        if (info.getBundle() != null && !"mainApp".equals(info.getBundle())) {
            url += "&bundle=" + info.getBundle();
        }
        return url;
    }

    /**
     * Version check: which config versions are current.
     */
    public String getCdnUrl() {
        return baseUrl() + "/xmtrace/version?appKey=" + appKey;
    }

    /**
     * The encrypted, gzipped event upload.
     */
    public String getCollectorUrl() {
        return baseUrl() + "/xmtrace/collector?appKey=" + appKey;
    }

    /**
     * Debug upload of single events, as plain JSON.
     */
    public String getTrackNameUrl() {
        return baseUrl() + "/xmtrace/debug?appKey=" + appKey;
    }

    /**
     * The config for debug upload, as plain JSON.
     */
    public String getTracksUrl() {
        return baseUrl() + "/xmtrace/tracks?appKey=" + appKey;
    }

    private static String baseUrl() {
        return System.getProperty("xmtrace.base_url", DEFAULT_BASE_URL);
    }

    public static class Builder {
        private Context context;
        private TraceHost traceHost;
        private String traceName;
        private String appKey;
        private boolean debug;
        private long uid;
        private String extra;
        private int mode;
        private int serviceType;

        public Builder(Context context, TraceHost traceHost) {
            this.context = context.getApplicationContext();
            this.traceHost = traceHost;
        }

        public Builder setTraceName(String traceName) {
            this.traceName = traceName;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * The user id (0 when no user is signed in), sent as "uid".
         */
        public Builder setTimeout(long uid) {
            this.uid = uid;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setServiceType(int serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public TraceConfig build() {
            return new TraceConfig(this);
        }
    }

    /**
     * The host services when the app has no own: a fresh HTTP client, no extra headers or ids, and
     * reports only logged. Tracing runs while the auto-trace switch is on (the default).
     */
    public static class DefaultCallback implements TraceHost {
        private static final String TAG = "TraceCallback";

        @Override
        public OkHttpClient openConnection(String url) {
            return null;
        }

        @Override
        public String getAppKey() {
            return null;
        }

        @Override
        public void recordEvent(long count, String metric) {
            Logger2.debug(TAG, metric + " " + count);
        }

        @Override
        public void logEvent(String metric, String dimensions, String startTime) {
            Logger2.debug(TAG, metric + " " + dimensions + " " + startTime);
        }

        @Override
        public void reportEvent(String module, String event, Map<String, Object> params) {
            Logger2.debug(TAG, module + " " + event + " " + params);
        }

        @Override
        public String getDeviceId() {
            return null;
        }

        @Override
        public Map<String, String> getHeaders() {
            return null;
        }

        @Override
        public boolean isDebug() {
            Context context = XmTraceApi.getInstance().getContext();
            return context == null || getPrefBoolean(context, KEY_AUTO_TRACE, true);
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public int getVersionCode() {
            Context context = XmTraceApi.getInstance().getContext();
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public long getServerTime() {
            return TimeUtils.currentTimeMillis();
        }

        @Override
        public Map<String, String> getExtras() {
            return null;
        }
    }
}
