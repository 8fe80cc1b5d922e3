/*
 * putVersionInfo collects the announced versions by bundle name. checkUpdates compares each one
 * with the version stored in preferences and queues a TraceConfigManager.DownloadTask on a
 * mismatch. It also removes every entry as it goes, so a later check sees only new announcements.
 * updateLocalVersion stores a VersionInfo's version under its bundle name, and saveBundle writes
 * the content to a file. Preferences are read through XmTraceApi's context, which must be set
 * before checkUpdates or updateLocalVersion runs.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;
import android.content.SharedPreferences;

import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Trace configs of React Native bundles: the versions the server announces, the versions
 * downloaded (kept in preferences), and the downloaded contents (kept in TraceConfig.cacheDir).
 */
public class BundleConfigManager {
    private static final String PREF_NAME = "xmtrace_bundles";
    private static final BundleConfigManager instance = new BundleConfigManager();

    /**
     * A concurrent map, so checkUpdates can remove entries while iterating and other threads can
     * add them.
     */
    private final Map<String, ConfigInfo.VersionInfo> remoteVersions = new ConcurrentHashMap<>();

    public static BundleConfigManager getInstance() {
        return instance;
    }

    public void putVersionInfo(String bundle, ConfigInfo.VersionInfo info) {
        if (bundle != null && info != null) {
            remoteVersions.put(bundle, info);
        }
    }

    /**
     * Queues a download for each announced bundle version that differs from the downloaded one.
     */
    public void checkUpdates() {
        // Without trace settings nothing is queued or removed, and the announcements wait for a
        // later call.
        TraceConfig settings = XmTraceApi.getInstance().getTraceSettings();
        if (settings == null) {
            return;
        }
        for (Map.Entry<String, ConfigInfo.VersionInfo> entry : remoteVersions.entrySet()) {
            ConfigInfo.VersionInfo info = entry.getValue();
            String local = prefs().getString(entry.getKey(), null);
            // A bundle with no stored version, or with a different one, is queued: stored 3 and
            // announced 4 queues a download, while stored 4 and announced 4 does not.
            if (local == null || !local.equals(info.versionValue)) {
                // The target file name is the bundle name, an underscore, then the settings'
                // config file name.
                TraceConfigManager.enqueueDownload(new TraceConfigManager.DownloadTask(info,
                    settings.buildConfigUrl(info), entry.getKey() + "_" + settings.getConfigFileName(), true));
            }
            // Removed whether or not a download was queued.
            remoteVersions.entrySet().remove(entry);
        }
    }

    public void updateLocalVersion(ConfigInfo.VersionInfo info) {
        if (info != null && info.getBundle() != null) {
            prefs().edit().putString(info.getBundle(), info.versionValue).apply();
        }
    }

    public void saveBundle(String bundle, String version, String content) {
        // Named bundle_version.json in TraceConfig.cacheDir, replacing any existing file; IO
        // errors are only printed.
        File file = new File(TraceConfig.cacheDir, bundle + "_" + version + ".json");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private SharedPreferences prefs() {
        Context context = XmTraceApi.getInstance().getContext();
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
