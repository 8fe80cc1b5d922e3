/*
 * Runs trace-config network work and reads the cached config. Downloads go through one
 * single-thread executor. enqueueDownload wraps a DownloadTask so that it takes the bundle path or
 * the whole-app path. Each download path decrypts the body with TraceConfig.signKey, gunzips it
 * when it is gzip data and otherwise reads it as UTF-8. Results go back as messages to
 * XmTraceApi's event handler: MSG_DOWNLOAD_CONFIG_RESULT carries the DownloadTask with its error
 * fields, and MSG_UPDATE_CONFIG carries a parsed ConfigDataModel. loadLocalConfig reads the raw
 * bodies that the download paths cache in TraceConfig.cacheDir, and falls back to the bundled
 * "trace.cfg" asset; uploadVersionInfos asks the server about config versions on an AsyncTask.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.ting.android.xmtrace.exception.ConfigException;
import com.ximalaya.ting.android.xmtrace.exception.ConfigParseException;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.net.CryptoUtil;
import com.ximalaya.ting.android.xmtrace.net.FileUtil2;
import com.ximalaya.ting.android.xmtrace.net.Logger2;
import com.ximalaya.ting.android.xmtrace.net.NetUtil;
import com.ximalaya.ting.android.xmtrace.net.ViewTraceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TraceConfigManager {

    /**
     * Core and max size are both 1 over an unbounded queue, so queued tasks run one at a time in
     * submission order and are never rejected for lack of room; the keep-alive of 0 has no effect
     * because no thread is above the core size.
     */
    private static ThreadPoolExecutor downloadExecutor = new ThreadPoolExecutor(1, 1,
            0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "埋点配置文件下载线程");
        }
    });

    /**
     * The same DownloadTask instance is later sent in MSG_DOWNLOAD_CONFIG_RESULT, so the errorCode
     * and errorMessage written during the run are how the handler learns the outcome; a null task
     * is dropped without any message.
     */
    public static void enqueueDownload(DownloadTask task) {
        if (task != null) {
            downloadExecutor.execute(new ConfigDownloadTask(task));
        }
    }

    /**
     * The fetch runs only after every download queued before it has finished, since both share the
     * one worker thread.
     */
    public static void enqueueConfigFetch(String url) {
        downloadExecutor.execute(new ConfigFetchTask(url));
    }

    /**
     * Tries the cached file first and reads the asset only while configStr is still null, that is,
     * when the cache file is absent or unreadable. An exception while decoding the cached bytes
     * jumps straight to the catch, so the asset is not tried in that case. Returns null when
     * neither source gives text or when anything throws; the error is logged.
     */
    @Nullable 
    public static ConfigDataModel loadLocalConfig(TraceConfig traceConfig, Context context) {
        ConfigDataModel configDataModel = null;
        try {
            String configStr = null;

            File cacheFile = new File(TraceConfig.cacheDir, traceConfig.getConfigFileName());
            byte[] cacheConfigBytes = null;
            if (cacheFile.exists()) {
                cacheConfigBytes = FileUtil2.readFile(cacheFile);
            }
            if (cacheConfigBytes != null) {
                // Decodes the same way as the download paths: decrypt first, then check the
                // decrypted bytes for gzip.
                byte[] decrypt = CryptoUtil.decrypt(cacheConfigBytes, TraceConfig.signKey);
                if (ViewTraceUtil.isGzipData(decrypt)) {
                    configStr = ViewTraceUtil.gunzipToString(decrypt, "UTF-8");
                } else {
                    configStr = new String(decrypt, "UTF-8");
                }
            }
            if (configStr == null) {
                byte[] staticConfig = FileUtil2.readStream(context.getResources().getAssets().open("trace.cfg"));
                // An empty asset leaves configStr null, so the method returns null instead of
                // parsing.
                if (staticConfig != null && staticConfig.length > 0) {
                    byte[] decrypt = CryptoUtil.decrypt(staticConfig, TraceConfig.signKey);
                    if (ViewTraceUtil.isGzipData(decrypt)) {
                        configStr = ViewTraceUtil.gunzipToString(decrypt, "UTF-8");
                    } else {
                        configStr = new String(decrypt, "UTF-8");
                    }
                }
            }

            if (configStr != null) {
                Gson gson = new Gson();
                configDataModel = gson.fromJson(configStr, ConfigDataModel.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("TraceConfigFileManager", "读取本地配置文件失败");
        }

        return configDataModel;
    }

    /**
     * Input and result holder for one download. version, url, cacheName and bundle are set by the
     * caller, and errorCode and errorMessage are filled in by the download method.
     */
    public static class DownloadTask {
        ConfigInfo.VersionInfo version;
        String url;
        String errorMessage;
        /** true 下载 bundle 的配置，false 下载整个 app 的配置 */
        boolean bundle;
        /**
         * 0 means success. Other values: 20 empty url, 21 IOException, 22 JSON syntax, 23
         * ConfigException, 24 no decoded text, 25 null body, ConfigParseException or any other
         * exception, 26 JSON parsed to null, 27 unsupported encoding, 28 oversize (errorMessage
         * then holds the byte count).
         */
        int errorCode = 0;
        /**
         * File name under TraceConfig.cacheDir where the raw, still-encrypted body is written.
         */
        String cacheName;

        public DownloadTask(ConfigInfo.VersionInfo versionInfo, String url, String cacheName, boolean bundle) {
            this.version = versionInfo;
            this.url = url;
            this.bundle = bundle;
            this.cacheName = cacheName;
        }
    }

    /**
     * Adapts a DownloadTask to the executor; the bundle flag picks downloadConfigFile, otherwise
     * downloadAppConfig.
     */
    static class ConfigDownloadTask implements Runnable {

        DownloadTask task;

        ConfigDownloadTask(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task.bundle) {
                downloadConfigFile(task);
            } else {
                downloadAppConfig(task);
            }

        }
    }

    static class ConfigFetchTask implements Runnable {
        public String url;

        public ConfigFetchTask (String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // Unlike the DownloadTask paths, this body is parsed directly as UTF-8 JSON, with
                // no decrypt or gunzip step, and it is not cached.
                byte[] body = NetUtil.downloadConfig(url, XmTraceApi.getInstance().getTraceSettings().getCallback());

                if (body != null) {
                    String content = new String(body, "UTF-8");

                    if (content != null) {
                        ConfigDataModel configDataModel = new Gson().fromJson(content, ConfigDataModel.class);
                        // Sends MSG_UPDATE_CONFIG only when the parse gave a model and a handler
                        // exists. Every exception caught below ends the task with no message and
                        // no report.
                        if (configDataModel != null && XmTraceApi.getInstance().getEventHandler() != null) {
                            XmTraceApi.getInstance().getEventHandler().sendMessage(XmTraceApi.getInstance().getEventHandler().obtainMessage(XmTraceApi.TraceEventHandler.MSG_UPDATE_CONFIG, configDataModel));
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
            } catch (IOException | ConfigException | ConfigParseException | JsonSyntaxException e) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns at once for a null or empty list. Only the first OsInfo goes out in the handler
     * message. Success is signalled from the background thread, and failure is signalled from
     * onPostExecute on the thread that the AsyncTask delivers results to.
     */
    public static void uploadVersionInfos(final String version, final String deviceId, final String versionInfoUrl, final List<ConfigInfo.OsInfo> osInfos) {
        // 请求配置版本信息，结果交给事件 handler 处理
        if (osInfos == null || osInfos.size() == 0) return;
        // Android's AsyncTask expects execute to be called on the main thread. osInfos becomes
        // params[0] in doInBackground.
        new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object[] params) {
                return fetchVersionInfos(params);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                notifyResult(aBoolean);
            }

            protected Boolean fetchVersionInfos(Object... params) {
                // Returns false with no error report when settings are missing; notifyResult then
                // still sends the failure message.
                if (XmTraceApi.getInstance().getTraceSettings() == null) {
                    return false;
                }
                try {
                    String versionInfosStr;
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("version", version);
                    jsonObject.addProperty("deviceId", deviceId);
                    // Gson serializes the list to text and JsonParser turns that text back into a
                    // JsonElement, so the list can be embedded as the "requests" member.
                    jsonObject.add("requests", new JsonParser().parse(new Gson().toJson(params[0])));
                    versionInfosStr = com.ximalaya.ting.android.xmtrace.net.NetUtil.postJsonForResponse(versionInfoUrl, jsonObject.toString(), XmTraceApi.getInstance().getTraceSettings().getCallback());

                    Gson gson = new Gson();
                    ConfigInfo.VersionInfos versionInfos = gson.fromJson(versionInfosStr, ConfigInfo.VersionInfos.class);
                    // A response that parses but has no data counts as failure, the same as a
                    // network error.
                    if (versionInfos == null || versionInfos.data == null) {
                        return false;
                    }
                    Handler handler = XmTraceApi.getInstance().getEventHandler();
                    if (handler == null ) {
                        return false;
                    }
                    // The success message is sent here, and notifyResult does nothing for true, so
                    // each run sends exactly one MSG_UPLOAD_VERSION_INFO whenever a handler is
                    // available.
                    handler.sendMessage(handler.obtainMessage(XmTraceApi.TraceEventHandler.MSG_UPLOAD_VERSION_INFO, new Object[]{true, osInfos.get(0), versionInfos}));

                    return true;

                } catch (IOException e) {
                    // The tags "io", "un" and "ot" tell the error kinds apart in the report.
                    // ConfigParseException is not reported but still ends in false.
                    reportCheckError(e.getMessage(), "io");
                } catch (ConfigException configException) {
                    reportCheckError(configException.getMessage(), "un");
                } catch (ConfigParseException configParseException) {

                } catch (Exception e) {
                    reportCheckError(e.getMessage(), "ot");
                }
                return false;
            }

            protected void notifyResult(Boolean success) {
                if (!success) {
                    // A lone React Native entry also gets a direct callback with null content and
                    // cid 0, before the failure message.
                    if (osInfos.size() == 1 && osInfos.get(0).type == ConfigInfo.TYPE_RN) {
                        if (XmTraceApi.getInstance().getCallback() != null) {
                            ConfigInfo.OsInfo osInfo = osInfos.get(0);
                            XmTraceApi.getInstance().getCallback().onBundleConfigResult(osInfo.bundle, osInfo.version, null, 0);
                        }
                    }

                    Handler handler = XmTraceApi.getInstance().getEventHandler();
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(XmTraceApi.TraceEventHandler.MSG_UPLOAD_VERSION_INFO, new Object[]{false, osInfos.get(0), null}));
                    }
                }
            }

        }.execute(osInfos);
    }

    /**
     * Dereferences getTraceSettings() without a check; fetchVersionInfos has already confirmed
     * that settings exist before its try block can reach this.
     */
    private static void reportCheckError(String msg, String errorCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("tag", errorCode);
        map.put("msg", msg);
        XmTraceApi.getInstance().getTraceSettings().getCallback().reportEvent("download", "checkV", map);
    }

    /**
     * Bundle path. The early return sits before the try, so when it fires no callback runs and no
     * result message is sent.
     */
    private static void downloadConfigFile(DownloadTask task) {
        XmTraceApi xmTraceApi = XmTraceApi.getInstance();
        if (xmTraceApi == null || task == null || xmTraceApi.getTraceSettings() == null) return;

        try {
            Logger2.debug("PollingThread", "download config file url: " + task.url);

            // A return inside the try still runs the finally block, so an empty url produces code
            // 20, a null-content callback and the result message.
            if (TextUtils.isEmpty(task.url)){
                task.errorCode = 20;
                return;
            }

            byte[] body = NetUtil.downloadConfig(task.url, XmTraceApi.getInstance().getTraceSettings().getCallback());

            if (body == null) {
                task.errorCode = 25;
                return;
            }
            // The limit is 4 * 1024 * 1024 = 4,194,304 bytes on the raw body. A 5,000,000-byte
            // body gives code 28 with errorMessage "5000000", and nothing is cached.
            if (body.length > 4 * 1024 * 1024) {
                task.errorCode = 28;
                task.errorMessage = body.length + "";
                return;
            }

            // The raw body is written before decrypting, so it is cached even if decoding below
            // fails.
            saveConfigFile(task.cacheName, body);
            byte[] decrypt = CryptoUtil.decrypt(body, TraceConfig.signKey);

            String content;

            if (ViewTraceUtil.isGzipData(decrypt)) {
                content = ViewTraceUtil.gunzipToString(decrypt, "UTF-8");
            } else {
                content = new String(decrypt, "UTF-8");
            }

            if (xmTraceApi.getCallback() != null) {
                xmTraceApi.getCallback().onBundleConfigResult(task.version.getBundle(), task.version.bundleVersion, content, task.version.cid);
            }

            if (content != null) {
                // The decoded text is stored in BundleConfigManager under the bundle name and
                // bundle version.
                BundleConfigManager.getInstance().saveBundle(task.version.getBundle(), task.version.bundleVersion, content);
            }
        } catch (UnsupportedEncodingException e) {
            task.errorCode = 27;
            task.errorMessage = ViewTraceUtil.replaceNewlines(e.getMessage());
        } catch (IOException e) {
            task.errorCode = 21;
            task.errorMessage = ViewTraceUtil.replaceNewlines(e.getMessage());
        } catch (ConfigException configException) {
            task.errorCode = 23;
            task.errorMessage = ViewTraceUtil.replaceNewlines(configException.getMessage());
        } catch (ConfigParseException configParseException) {
            // Code 25 is shared by a null body, ConfigParseException and any other exception, so
            // the code alone does not tell these cases apart.
            task.errorCode = 25;
            task.errorMessage = ViewTraceUtil.replaceNewlines(configParseException.getMessage());
        } catch (JsonSyntaxException e) {
            task.errorCode = 22;
            task.errorMessage = ViewTraceUtil.replaceNewlines(e.getMessage());
        } catch (Exception e) {
            task.errorCode = 25;
            task.errorMessage = ViewTraceUtil.replaceNewlines(e.getMessage());
        } finally {
            // Any nonzero code triggers a callback with null content, so the bundle's owner hears
            // about every failure that got past the early guard.
            if (task.errorCode != 0) {
                if (xmTraceApi.getCallback() != null) {
                    xmTraceApi.getCallback().onBundleConfigResult(task.version.getBundle(), task.version.bundleVersion, null, task.version.cid);
                }
            }
            if (xmTraceApi.getEventHandler() != null) {
                xmTraceApi.getEventHandler().sendMessage(xmTraceApi.getEventHandler().obtainMessage(XmTraceApi.TraceEventHandler.MSG_DOWNLOAD_CONFIG_RESULT, task));
            }
        }
    }

    /**
     * Whole-app variant: the size limit applies to the decrypted bytes, and the body is cached
     * only after it has parsed, unlike the bundle path.
     */
    private static void downloadAppConfig(DownloadTask task) {
        // Unlike the bundle path, the guard does not check xmTraceApi for null. Returning here,
        // before the try, skips the result message.
        XmTraceApi xmTraceApi = XmTraceApi.getInstance();
        if (task == null || xmTraceApi.getTraceSettings() == null) return;
        try {
            Logger2.debug("downLoadAppConfig", "download config file url: " + task.url);
            if (TextUtils.isEmpty(task.url)){
                task.errorCode = 20;
                return;
            }
            byte[] body = NetUtil.downloadConfig(task.url, XmTraceApi.getInstance().getTraceSettings().getCallback());

            // With a null body errorCode 25 is set before message 48 goes out.
            if (body != null) {
                byte[] decrypt = CryptoUtil.decrypt(body, TraceConfig.signKey);
                // Example: a body that decrypts to 4,194,305 bytes gives code 28 with errorMessage
                // "4194305".
                if (decrypt.length > 4 * 1024 * 1024) {
                    task.errorCode = 28;
                    task.errorMessage = decrypt.length + "";
                    return;
                }

                String content;

                if (ViewTraceUtil.isGzipData(decrypt)) {
                    content = ViewTraceUtil.gunzipToString(decrypt, "UTF-8");
                } else {
                    content = new String(decrypt, "UTF-8");
                }
                // Code 24 covers gunzipToString returning null.
                if (content == null) {
                    task.errorCode = 24;
                    return;
                }
                // Malformed JSON throws JsonSyntaxException and ends up as code 22 in the catch
                // below.
                ConfigDataModel data = new Gson().fromJson(content, ConfigDataModel.class);
                if (data == null) {
                    task.errorCode = 26;
                    return;
                }
                // Saved to the same cacheDir that loadLocalConfig reads, and only after the model
                // parsed, so a bad download never replaces a working cache file.
                saveConfigFile(task.cacheName, body);
                Handler handler = xmTraceApi.getEventHandler();
                if (handler != null) {
                    // MSG_UPDATE_CONFIG carries the parsed model, the same message ConfigFetchTask sends.
                    handler.sendMessage(handler.obtainMessage(XmTraceApi.TraceEventHandler.MSG_UPDATE_CONFIG, data));
                }
            } else {
                task.errorCode = 25;
            }
        } catch (UnsupportedEncodingException e) {
            task.errorCode = 27;
            task.errorMessage = ViewTraceUtil.replaceNewlines(e.getMessage());
        } catch (IOException e) {
            task.errorCode = 21;
            task.errorMessage = ViewTraceUtil.replaceNewlines(e.getMessage());
        } catch (ConfigException configException) {
            task.errorCode = 23;
            task.errorMessage = ViewTraceUtil.replaceNewlines(configException.getMessage());
        } catch (ConfigParseException configParseException) {
            task.errorCode = 25;
            task.errorMessage = ViewTraceUtil.replaceNewlines(configParseException.getMessage());
        } catch (JsonSyntaxException e) {
            task.errorCode = 22;
            task.errorMessage = ViewTraceUtil.replaceNewlines(e.getMessage());
        } catch (Exception e) {
            task.errorCode = 25;
            task.errorMessage = ViewTraceUtil.replaceNewlines(e.getMessage());
        } finally {
            // No host callback runs on this path. The result message goes out on success and on
            // failure alike, and it is sent after any MSG_UPDATE_CONFIG, so the handler sees the
            // update first.
            if (xmTraceApi.getEventHandler() != null) {
                xmTraceApi.getEventHandler().sendMessage(xmTraceApi.getEventHandler().obtainMessage(XmTraceApi.TraceEventHandler.MSG_DOWNLOAD_CONFIG_RESULT, task));
            }
        }
    }

    /**
     * FileOutputStream truncates any existing file of that name. Write errors, including a missing
     * cacheDir, are only printed, so callers carry on even when caching fails.
     */
    private static void saveConfigFile(String fileName, byte[] body) {
        FileOutputStream fos = null;
        try {
            File file = new File(TraceConfig.cacheDir, fileName);
            fos = new FileOutputStream(file);
            fos.write(body);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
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
}
