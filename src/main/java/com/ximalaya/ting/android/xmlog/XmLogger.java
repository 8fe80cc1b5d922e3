/*
 * Static entry point that configures a logging backend once and routes each record either to local
 * file writing through Log.d or to a real-time upload handler. init picks the cache and file
 * directories, opens Xlog, and installs it behind Log. It then starts a LogFileObserver on the
 * file directory and schedules a single flush 20 seconds later. Records are built by Builder as
 * "time=…&&type=…&&subType=…[&&extra]&&sId=…&&logStr=<json>\n". Records longer than MAX_LOG_LENGTH
 * are replaced by a small ctrace/xlog_bigMsg record, and types listed in closeTypes are dropped.
 * All switches live in the shared static config, which every call reads at the moment it runs.
 */
package com.ximalaya.ting.android.xmlog;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.action.ILogLibLoader;
import com.ximalaya.ting.android.xmlog.action.IUploadHandler;
import com.ximalaya.ting.android.xmlog.action.IUploadSyncLogHandler;
import com.ximalaya.ting.android.xmlog.manager.Log;
import com.ximalaya.ting.android.xmlog.manager.LogFileObserver;
import com.ximalaya.ting.android.xmlog.manager.Util;
import com.ximalaya.ting.android.xmlog.manager.Xlog;
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class XmLogger {
    /**
     * Set when the class loads, not when init runs; every Builder header carries it as sId.
     */
    private static long sessionId = System.currentTimeMillis();
    /**
     * Default config, so the switches can be read before init; init replaces it with the caller's
     * instance.
     */
    private static XmLogConfig config = new XmLogConfig.Builder().build();

    public static void init(Context appContext, XmLogConfig config) {
        init(appContext, config, null);
    }

    public static void init(Context appContext, XmLogConfig config, ILogLibLoader loader) {
        // A null context or config keeps the previous config, and no backend is opened.
        if (appContext == null || config == null) {
            return;
        }
        XmLogger.config = config;

        String processName = Util.getProcessName(appContext);

        String cacheDir = null;
        String fileDir = null;
        // Both directories come from the handler only when both are non-empty; otherwise both
        // defaults are used. For process "main" the defaults are files/xlog_main and
        // files/xloggo/xlog_main.
        if (config.getUploadHandler() != null && !TextUtils.isEmpty(config.getUploadHandler()
                .getCacheDir()) && !TextUtils.isEmpty(config.getUploadHandler().getFileDir())) {
            cacheDir = config.getUploadHandler().getCacheDir();
            fileDir = config.getUploadHandler().getFileDir();
        } else { //默认判断发现没有提供目录 使用默认目录
            cacheDir = appContext.getFilesDir().getPath() + "/xlog_" + processName;
            fileDir = appContext.getFilesDir().getPath() + "/xloggo/xlog_" + processName;
        }

        // The public key is passed only when encryption is enabled. The "xmlog_" name prefix
        // matters because FileUtil.cleanUnFormalFile deletes every file whose name does not start
        // with "xmlog".
        Xlog.open(true, 0, 0, cacheDir, fileDir, "xmlog_" + processName, config.isEncryptEnable() ? config.getPUB_KEY() : null, loader);
        Xlog.setConsoleLogOpen(false);
        // From here on, the Log.d calls made by asyncLog go to Xlog.
        Log.setLogImp(new Xlog());
        Xlog.checkLogDir();

        // The observer watches fileDir, not cacheDir, and is kept in a static field for
        // manualFlushFile.
        logFileObserver = new LogFileObserver(appContext, fileDir, config);
        logFileObserver.startWatching();

        asyncFlush();
    }

    /**
     * Uses a one-shot Timer that runs 20000 ms after init. It flushes synchronously, then has the
     * observer process the files, and it is skipped if file writing is off at that moment.
     */
    private static void asyncFlush() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (config.isWritFileEnable()) {
                    flush(true);
                    manualFlushFile();
                }
            }
        }, 20000L);
    }

    /**
     * Null until init, so manualFlushFile does nothing before then.
     */
    private static LogFileObserver logFileObserver;

    /**
     * Matched by exact equality through contains; null means no type is closed.
     */
    private static List<String> closeTypes;

    public static void setCloseTypes(List<String> closeTypes) {
        XmLogger.closeTypes = closeTypes;
    }

    public static boolean isCloseType(String type) {
        return closeTypes != null && closeTypes.contains(type);
    }

    /**
     * Only matters on the real-time path: when a sync handler is set and this is true, the record
     * is discarded, not written locally.
     */
    private static boolean notSend = false;

    public static void setNotSend(boolean notSend) {
        XmLogger.notSend = notSend;
    }

    public static boolean isNotSend() {
        return notSend;
    }

    /**
     * 请使用Builder获取log。
     *
     * @see Builder
     */
    @Deprecated
    public static void log(String logStr) {
        // Legacy format: the string is split on "&&" and the first "type=" and "subType=" fields
        // are taken. For "type=a&&subType=b&&x=1" this gives type "a" and subType "b", and the
        // whole string is logged unchanged. If either field is missing, the record is dropped.
        if (logStr == null) {
            return;
        }
        String[] args = logStr.split("&&");
        if (args.length > 0) {
            String type = null;
            String subType = null;
            for (String arg : args) {
                if (arg != null) {
                    if (arg.startsWith("type=") && type == null) {
                        type = arg.substring("type=".length(), arg.length());
                    } else if (arg.startsWith("subType=") && subType == null) {
                        subType = arg.substring("subType=".length());
                    }
                    // Stops scanning once both fields are found, so later duplicates are ignored.
                    if (type != null && subType != null) {
                        break;
                    }
                }
            }
            if (type != null && subType != null) {
                asyncLog(type, subType, logStr);
            }
        }
    }

    /**
     * 异步写日志
     *
     * @param logBuilder
     */
    public static void log(Builder logBuilder) {
        if(logBuilder == null){
            return;
        }
        // Unlike the three-argument overload, this path does not reject empty type or subType.
        asyncLog(logBuilder.getType(),logBuilder.getSubType(), logBuilder.build());
    }

    /**
     * 异步写日志 内容为一段json
     *
     * @param type
     * @param subType
     * @param content
     */
    public static void log(String type, String subType, String content) {
        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(subType)){
            return;
        }
        // Content that does not look like JSON is ignored, so the body becomes "{}" from the empty
        // map.
        asyncLog(type, subType, Builder.buildLog(type, subType).setContent(content).build());
    }


    /**
     * Compared against String.length(), so the limit counts chars, not bytes.
     */
    private static int MAX_LOG_LENGTH = 50 * 1024;//50kb

    /**
     * 非实时 异步写日志
     *
     * @param type
     * @param subType
     * @param logStr
     */
    private static void asyncLog(String type, String subType, String logStr) {
        // The size check comes before the closeTypes check, so an oversize record of a closed type
        // still produces xlog_bigMsg. That replacement is short and re-enters through
        // log(Builder), so it passes this check.
        if (logStr != null && logStr.length() > MAX_LOG_LENGTH) {
            log(Builder.buildLog("ctrace", "xlog_bigMsg")
                    .putString("type", type)
                    .putString("subType", subType)
                    .putString("length", logStr.length() + ""));
        } else if (!isCloseType(type)) {
            asyncLog(logStr);
        }
    }

    /**
     * 非实时 异步写日志
     *
     * @param logStr
     */
    private static void asyncLog(String logStr) {
        // Checked at write time, so enableLog takes effect immediately.
        if (config.isWritFileEnable()) {
            Log.d("", logStr);
        }
    }

    /**
     * 请使用Builder获取log。
     *
     * @see Builder
     */
    @Deprecated
    public static void syncLog(String logStr) {
        // Same parsing as log(String), but the record goes to the real-time path.
        if (logStr == null) {
            return;
        }
        String[] args = logStr.split("&&");
        if (args.length > 0) {
            String type = null;
            String subType = null;
            for (String arg : args) {
                if (arg != null) {
                    if (arg.startsWith("type=") && type == null) {
                        type = arg.substring("type=".length(), arg.length());
                    } else if (arg.startsWith("subType=") && subType == null) {
                        subType = arg.substring("subType=".length());
                    }
                    if (type != null && subType != null) {
                        break;
                    }
                }
            }
            if (type != null && subType != null) {
                inSyncLog(type, subType, logStr);
            }
        }
    }

    /**
     * 实时日志
     *
     * @param builder
     */
    public static void syncLog(Builder builder) {
        if(builder == null){
            return;
        }
        inSyncLog(builder.getType(), builder.getSubType(), builder.build());
    }

    /**
     * 实时日志
     *
     * @param type
     * @param subType
     * @param content
     */
    public static void syncLog(String type, String subType, String content) {
        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(subType)){
            return;
        }
        inSyncLog(type, subType, Builder.buildLog(type, subType).setContent(content).build());
    }


    /**
     * 实时上报
     *
     * @param type
     * @param subType
     * @param logStr
     */
    private static void inSyncLog(String type, String subType, String logStr) {
        // Oversize records on the real-time path are reported through the async log, not uploaded.
        if (logStr != null && logStr.length() > MAX_LOG_LENGTH) {
            log(Builder.buildLog("ctrace", "xlog_bigMsg")
                    .putString("type", type)
                    .putString("subType", subType)
                    .putString("length", logStr.length() + ""));
        } else if (!isCloseType(type)) {
            inSyncLog(logStr);
        }
    }

    /**
     * 实时上报
     *
     * @param logStr
     */
    private static void inSyncLog(String logStr) {
        // Sync on with a handler uploads the record, unless notSend is set, in which case it is
        // dropped. Sync on without a handler, or sync off, falls back to local writing only if
        // file writing is enabled.
        if (config.isSyncEnable()) {
            if (config.getUploadSyncLogHandler() != null) {
                if (!notSend) {
                    config.getUploadSyncLogHandler().uploadSyncLog(logStr);
                }
            } else if (config.isWritFileEnable()) {
                asyncLog(logStr);
            }
        } else if (config.isWritFileEnable()) { //未打开实时日志，默认走本地
            asyncLog(logStr);
        }
    }

    /**
     * 开启日志
     */
    public static void enableLog(boolean isEnable) {
        // Mutates the config object given to init, so the caller's instance changes as well.
        config.setWritFileEnable(isEnable);
    }

    /**
     * 开启实时日志
     */
    public static void enableSyncLog(boolean isEnable) {
        config.setSyncEnable(isEnable);
    }

    /**
     * 获取非实时日志开关状态
     */
    public static boolean enableAsyncLog() {
        return config.isWritFileEnable();
    }

    /**
     * 获取实时日志开关状态
     */
    public static boolean enableSyncLog() {
        return config.isSyncEnable();
    }


    /**
     * @return 当前进程日志开启时的时间戳，用于区分不同的session
     */
    public static long getSessionId() {
        return sessionId;
    }

    /**
     * 设置 非实时日志 上传handler
     */
    public static void setUploadHandler(IUploadHandler handler) {
        // Directories are chosen only in init, so a handler set afterwards does not move where
        // Xlog writes.
        config.setUploadHandler(handler);
    }


    /**
     * 设置 实时日志 上传handler
     */
    public static void setUploadSyncLogHandler(IUploadSyncLogHandler handler) {
        config.setUploadSyncLogHandler(handler);
    }

    /**
     * 同步等待 写文件结束
     */
    public static void destroy() {
        Log.appenderClose();
    }

    /**
     * 刷新日志
     *
     * @param isSync 是否同步刷新
     */
    public static void flush(boolean isSync) {
        // isSync is passed straight to the appender; asyncFlush uses true.
        Log.appenderFlush(isSync);
    }

    /**
     * 手动触发日志文件处理
     *
     */
    public static void manualFlushFile() {
        if (logFileObserver != null) {
            logFileObserver.flushFile();
        }
    }

    /**
     * Accumulates one record: a header fixed at construction plus either a raw JSON string or a
     * key/value map that build() serialises.
     */
    public static class Builder {

        /**
         * Package-private so XmLogger can read type and subType for routing and size reports.
         */
        String type;
        String subType;
        /**
         * Holds the header after construction and the full record after build().
         */
        private String head;
        private String contentStr;
        private Map<String, Object> content;

        String getType() {
            return type;
        }

        String getSubType() {
            return subType;
        }

        /**
         * 业务打点
         * @param type
         * @param subType
         * @param extra 方便添加公共日志头
         * @return
         */
        public static Builder buildLog(String type, String subType, Map<String,String> extra) {
            return new Builder(type, subType, extra);
        }

        /**
         * 业务打点
         * @param type
         * @param subType
         * @return
         */
        public static Builder buildLog(String type, String subType) {
            return new Builder(type, subType, null);
        }

        private Builder(String type, String subType, Map<String,String> extra) {
            this.type = type;
            this.subType = subType;

            // For type "ctrace", subType "x" and extra {uid=1}, the header becomes
            // "time=<ms>&&type=ctrace&&subType=x&&uid=1&&sId=<sessionId>&&logStr=". Extra entries
            // follow the map's own iteration order.
            this.head = "time=" + System.currentTimeMillis() + "&&type=" + type + "&&subType=" + subType;

            if(extra!=null && extra.size() > 0){
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    head += "&&" + entry.getKey() + "=" + entry.getValue();
                }
            }

            this.head += "&&sId=" + sessionId;
            this.head += "&&logStr=";

            this.content = new HashMap<>();
        }

        /**
         * Null keys are skipped; values are stored as given.
         */
        private void putObj(String key, Object value){
            if(key == null){
                return;
            }
            content.put(key, value);
        }

        /**
         * Accepted only if the string starts with { and ends with } or }\n, or the same with [ ].
         * Anything else, such as "a=1", is silently ignored. Once set, it replaces every value
         * added with put.
         */
        public Builder setContent(String content) {
            if (!TextUtils.isEmpty(content)) {
                if ((content.startsWith("{") && (content.endsWith("}") || (content.endsWith("}\n"))))
                        || (content.startsWith("[") && (content.endsWith("]") || (content.endsWith("]\n"))))) {
                    this.contentStr = content;
                }
            }
            return this;
        }

        /**
         * Behaves the same as putString.
         */
        public Builder put(String key, String val) {
            putObj(key, val);
            return this;
        }

        public Builder putString(String key, String val) {
            putObj(key, val);
            return this;
        }

        public Builder putInt(String key, int val) {
            putObj(key, val);
            return this;
        }

        public Builder putLong(String key, long val) {
            putObj(key, val);
            return this;
        }

        public Builder putFloat(String key, float val) {
            putObj(key, val);
            return this;
        }

        public Builder putDouble(String key, double val) {
            putObj(key, val);
            return this;
        }

        public Builder putBoolean(String key, boolean val) {
            putObj(key, val);
            return this;
        }

        public Builder putShort(String key, short val) {
            putObj(key, val);
            return this;
        }

        public Builder putByte(String key, byte val) {
            putObj(key, val);
            return this;
        }

        public Builder putChar(String key, char val) {
            putObj(key, val);
            return this;
        }

        /**
         * Null values become "". Boxed primitives, Character and String are kept as they are. Any
         * other object is stored as its toString() text; a List, for example, becomes its printed
         * form.
         */
        public Builder putObject(Map<String, Object> data) {

            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    if (entry.getKey() != null) {
                        if (entry.getValue() == null) {
                            content.put(entry.getKey(), "");
                        }else {
                            Object val = entry.getValue();
                            if(val instanceof Integer
                                    || val instanceof String
                                    ||val instanceof Long
                                    ||val instanceof Float
                                    ||val instanceof Double
                                    ||val instanceof Boolean
                                    ||val instanceof Short
                                    ||val instanceof Byte
                                    ||val instanceof Character){
                                content.put(entry.getKey(), entry.getValue());
                            }else {
                                content.put(entry.getKey(), val.toString());
                            }
                        }
                    }
                }
            }

            return this;
        }

        /**
         * Null values become "" so the key still appears in the JSON; null keys are skipped.
         */
        public Builder put(Map<String, String> data) {

            if (data != null) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    if (entry.getKey() != null) {
                        if (entry.getValue() == null) {
                            content.put(entry.getKey(), "");
                        }else {
                            content.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }

            return this;
        }

        /**
         * Each call appends the body to head and returns it, so a second call returns the body
         * twice.
         */
        public String build() {
            if (contentStr != null) {
                head += contentStr + "\n";
            } else {
                // With put("a","b") the record ends in {"a":"b"} followed by a newline; the
                // newline terminates the record.
                JSONObject object = new JSONObject(content);
                head += object.toString() + "\n";

            }
            return head;

        }

    }
}
