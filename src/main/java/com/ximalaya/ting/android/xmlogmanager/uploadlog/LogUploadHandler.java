/*
 * Collects this process's log files and posts them in size-limited multipart batches to the log
 * URL, with the Global attributes XOR'd into the same request. Uploads run on one HandlerThread:
 * uploadFileList and sendFlushMessage post message codes to UploadHandler, which calls
 * uploadFiles. Responses steer later behaviour through shared fields. nextDelay gates
 * isUploadAllowed, xlog.checkDelay switches between a repeating in-process check message and the
 * WorkManager periodic job, and other headers switch XmLogger sending. The constructor stores the
 * instance statically so that UploadWorker can reach it through requestFlushAndBroadcast.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.action.IUploadHandler;
import com.ximalaya.ting.android.xmlog.manager.FileUtil;
import com.ximalaya.ting.android.xmlog.manager.Util;
import com.ximalaya.ting.android.xmlog.manager.Xlog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * log文件上传模块
 */
public class LogUploadHandler extends UploadRetryState implements IUploadHandler {

    private static String TAG = "LogUploadHandler";

    // 单次上传日志文件最多数量
    private static int maxFileCount = 10;
    // 单次上传文件总大小上限
    private static int maxBatchBytes = 56320;
    // 工作任务tag
    private static String workTag = "xmlog_upload";

    private String cacheDir;
    private String fileDir;
    private String uploadDir;
    private String logDir;

    private String processName;
    private String uploadUrl;

    private Context context;

    private UploadHandler handler;

    private static LogUploadHandler sInstance;

    private UploadConfigProvider configProvider;

    //下次延迟发送时间
    private int nextDelay = 0;

    //定时检查间隔（毫秒），为0则不定时检查
    private int checkInterval = 0;

    //上传工作周期任务
    private PeriodicWorkRequest periodicWork;

    //是否启动工作任务
    private boolean workScheduled = false;

    //上传日志监听者
    private static UploadListener uploadListener;

    /**
     * registerInstance runs last, so the static flush requests never reach a half-built instance.
     * Each new construction replaces the previous static instance.
     */
    public LogUploadHandler(Context context, UploadConfigProvider configProvider) {
        this.configProvider = configProvider;
        this.context = context;

        // 获取进程名
        processName = Util.getProcessName(context);

        // 上传接口
        uploadUrl = getLogUrl();

        // All three directories sit under the app's internal files directory and carry the process
        // name, so each process gets its own directories. getUploadDir returns logDir.
        String filesPath = getFilesPath(context);

        // 缓存日志文件存储目录，按进程区分
        cacheDir = filesPath + "/xlog_" + processName;

        // 日志文件存储目录，按进程区分
        fileDir = filesPath + "/xloggo/xlog_" + processName;

        // 上传日志文件存储目录，按进程区分
        logDir = filesPath + "/xloggo/tmp_xlog_" + processName;

        LogUtils.setDebuggable(context);

        // The periodic job repeats every 2100000 ms (35 minutes) with a 5-minute flex window and
        // runs only when connected with battery not low. Any failure here is printed and
        // construction continues.
        try {
            // 获取工作任务约束
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(true)
                    .build();
            // 创建周期定时任务请求
            periodicWork = new PeriodicWorkRequest.Builder(UploadWorker.class,2100000L, TimeUnit.MILLISECONDS,5*60*1000L, TimeUnit.MILLISECONDS)
                    .addTag(workTag)
                    .setConstraints(constraints)
                    .build();

            // 开启定时任务
            scheduleWork();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listens for the same action that broadcastUploadIntent sends.
        ProcessLogReceiver receiver = new ProcessLogReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ximalaya.ting.android.XMLog");
        context.registerReceiver(receiver, intentFilter);

        registerInstance();
    }

    /**
     * Called when the server supplies xlog.checkDelay, so the in-process timer takes over from the
     * WorkManager job. Clearing workScheduled lets a later response without that header re-enqueue
     * the job.
     */
    private void cancelWork() {
        try {
            WorkManager.getInstance().cancelAllWorkByTag(workTag);
            workScheduled = false;
        } catch (Exception e) {
        }
    }

    /**
     * Cancelling by tag before enqueueing leaves a single periodic request under workTag after
     * repeated calls. Exceptions are swallowed and leave workScheduled unchanged.
     */
    public void scheduleWork() {
        try {
            WorkManager.getInstance().cancelAllWorkByTag(workTag);
            if (periodicWork != null) {
                WorkManager.getInstance().enqueue(periodicWork);
            }
            workScheduled = true;
        } catch (Exception e) {
        }
    }

    private void registerInstance() {
        sInstance = this;
    }

    @Override
    public String getCacheDir() {
        return cacheDir;
    }

    @Override
    public String getFileDir() {
        return fileDir;
    }

    @Override
    public String getUploadDir() {
        return logDir;
    }

    /**
     * Used by the repeating check (message 17); both the delay gate and network availability must
     * hold.
     */
    @Override
    public boolean canUpdate() {
        return isUploadAllowed() && LogUtils.isNetworkAvailable(context);
    }

    private static String getFilesPath(Context context) {
        return context.getFilesDir().getPath();
    }

    /**
     * These static entry points do nothing until a LogUploadHandler has been constructed.
     */
    static void requestFlush() {
        if (sInstance != null) {
            sInstance.sendFlushMessage();
        }
    }

    static void requestFlushAndBroadcast() {
        if (sInstance != null) {
            sInstance.sendFlushMessage();
            sInstance.broadcastUploadIntent();
        }
    }

    /**
     * 广播上传日志消息
     */
    private void broadcastUploadIntent() {
        // setPackage limits delivery to receivers in this app, and the extra carries the sending
        // process name.
        Intent intent = new Intent("com.ximalaya.ting.android.XMLog");
        intent.setPackage(context.getPackageName());
        intent.putExtra("", Util.getProcessName(context));
        context.sendBroadcast(intent);
    }

    /**
     * Skipped while isUploadAllowed is false, so a server-set nextDelay also holds back flushes.
     * Otherwise it starts the upload thread on first use and posts message 16, which runs
     * XmLogger.manualFlushFile on that thread.
     */
    private void sendFlushMessage() {
        if (!isUploadAllowed()) {
            return;
        }
        if (handler == null) {
            startHandlerThread();
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(16));
        }
    }

    /**
     * 上传文件
     *
     * @param files
     */
    @Override
    synchronized public void uploadFileList(final List<File> files) {
        // Null or empty lists and a missing config provider are ignored without error.
        if (files == null || files.size() <= 0) {
            return;
        }

        if (configProvider == null) {
            return;
        }

        // Double-checked start of the upload thread. The list is handed over in message 8 and
        // uploaded on that thread, so the caller returns before any network work.
        if (handler == null) {
            synchronized (LogUploadHandler.class) {
                if (handler == null) {
                    startHandlerThread();
                }
            }
        }

        Message message = handler.obtainMessage(8, files);
        handler.sendMessage(message);
    }

    /**
     * 创建线程
     */
    private void startHandlerThread() {
        HandlerThread handlerThread = new HandlerThread("XmLog_upload_thread");
        handlerThread.setPriority(Thread.MAX_PRIORITY);
        handlerThread.start();
        handler = new UploadHandler(handlerThread.getLooper());
    }

    /**
     * 创建网络请求客户端，并设置超时等参数
     *
     * @return
     */
    private OkHttpClient buildHttpClient() {
        // A provider client is reused through newBuilder, which keeps its other settings. Both
        // branches set timeouts of 30 s connect, 60 s write and 20 s read.
        OkHttpClient provideHttpClient = null;
        if (configProvider != null) {
            provideHttpClient = configProvider.provideHttpClient();
        }
        if (provideHttpClient != null) {
            return provideHttpClient.newBuilder().connectTimeout(30L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).build();
        } else {
            return new OkHttpClient.Builder().connectTimeout(30L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).build();
        }
    }

    /**
     * 设置定时检查间隔，为0则取消定时检查
     *
     * @param intervalSecond 定时检查的间隔（毫秒）
     */
    private void scheduleCheck(int intervalSecond) {
        // The argument is in milliseconds. Zero cancels pending check messages without changing
        // checkInterval. A value equal to checkInterval leaves the running timer alone. Any other
        // value restarts the timer, raised to at least 60000, so 30000 becomes 60000.
        if (intervalSecond == 0) {
            handler.removeMessages(17);
        } else if (intervalSecond != checkInterval) {
            handler.removeMessages(17);
            if (intervalSecond < 60 * 1000) {
                checkInterval = 60 * 1000;
            } else {
                checkInterval = intervalSecond;
            }
            if (checkInterval >= 60 * 1000) {
                handler.sendMessageDelayed(handler.obtainMessage(17), checkInterval);
            }
        }
    }

    /**
     * 是否可以发送日志
     *
     * @return
     */
    private boolean isUploadAllowed() {
        // nextDelay is in seconds. With nextDelay 16 and the last attempt at time T, uploads are
        // allowed again from T + 16000 ms. Without a server delay the decision falls to canRetry.
        if (nextDelay > 0 && lastUploadTime > 0) {
            return lastUploadTime + nextDelay * 1000 <= System.currentTimeMillis();
        }
        return canRetry();
    }

    /**
     * 分批上传日志文件
     *
     * @param files
     * @param fromIndex
     * @throws Exception
     */
    private void uploadFiles(List<File> files, int fromIndex) throws Exception {
        // 如果不允许发送日志,则不发送，直接返回
        if (XmLogger.isNotSend()) {
            return;
        }

        // The listener receives the whole list, including files before fromIndex and files later
        // skipped or deleted.
        if (uploadListener != null) {
            uploadListener.onUploadFiles(files);
        }

        // catchException marks any failed attempt so that the finally block can check the log
        // directory.
        boolean catchException = false;
        long totalBytes = 0, pendingBytes = 0;

        int uploadFileCount = 0;
        int firstPartCount = fromIndex;    // 第一部分文件最后一个索引值

        MediaType mediaType = MediaType.parse("application/octet-stream");
        MultipartBody.Builder bodyMultipartBuilder = new MultipartBody.Builder();
        // 设置主体数据类型
        bodyMultipartBuilder.setType(MultipartBody.FORM);
        long thisTotalBytes = 0;

        // 遍历文件列表,创建出MultipartBody
        for (int i = fromIndex; i < files.size(); ++i) {
            File file = files.get(i);
            // Missing entries and directories are neither counted nor sent.
            if (file.exists() && file.isFile()) {
                // totalBytes counts every existing file from fromIndex on, whether sent or not, to
                // derive the pending figure.
                totalBytes += file.length();
                // firstPartCount starts at fromIndex and is set to maxFileCount when the loop
                // reaches that index; the file at that index is counted but not added.
                if (i == maxFileCount) {
                    //最多分批上传maxFileCount个文件
                    firstPartCount = maxFileCount;
                    continue;
                }
                // Files above 160 KB (163840 bytes) are deleted without being sent.
                if (file.length() > 160 * 1024) {
                    // 删除文件
                    file.delete();
                    continue;
                }
                // 超过单次上传大小上限时跳过该文件
                if (thisTotalBytes + file.length() >= maxBatchBytes && uploadFileCount >= 1) {
                    continue;
                }

                // A file that would take the batch to maxBatchBytes is skipped once one file is
                // in, but later smaller files can still fit. For files of 30000, 30000 and 10000
                // bytes, the first and third are sent (40000 bytes) and the second stays on disk.
                // A lone first file of up to 160 KB is always added.
                RequestBody fileBody = RequestBody.create(mediaType, file);
                bodyMultipartBuilder.addFormDataPart("file", file.getName(), fileBody);
                thisTotalBytes += file.length();
                uploadFileCount++;
            }
        }

        // When nothing is left to send, the call ends before Global is requested.
        if (uploadFileCount == 0) {
            return;
        }

        MultipartBody body = null;
        // 全局统计字段
        Global global = configProvider.provideGlobal();
        // Without a Global no request is made. An exception from provideGlobal propagates to the
        // handler's catch.
        if (global == null) {
            return;
        }

        // The checks rerun here, so a Global filled without the validating setters is still
        // normalised before serialising. checkDeviceId and checkVersion may rewrite fields, and in
        // debuggable builds an invalid field throws before anything is sent.
        global.checkAppId();
        global.checkDeviceId();
        global.checkVersion();
        global.checkChannel();

        // 将全局统计字段加入json
        String globalJson = global.createJsonStr();

        // If serialisation produced nothing, the request goes out without the attribute part.
        if (!TextUtils.isEmpty(globalJson)) {
            // XOR'd bytes are sent as they are: as text, those of non-ASCII characters would not be valid UTF-8.
            byte[] jsBytesEnc = XorCipher.xorBytes(globalJson.getBytes(Charset.forName("UTF-8")), XorCipher.KEY);
            // xorBytes changes the fresh getBytes array in place. The part is sent as raw bytes
            // with no content type.
            bodyMultipartBuilder.addFormDataPart("", null, RequestBody.create(null, jsBytesEnc));
        }

        // 待上传日志文件大小
        pendingBytes = totalBytes - thisTotalBytes;
        // pendingBytes is the number of bytes seen but not sent in this batch, clamped at zero. In
        // the 30000/30000/10000 example it is 70000 - 40000 = 30000.
        if (pendingBytes <= 0) {
            pendingBytes = 0;
        }
        bodyMultipartBuilder.addFormDataPart("pending", pendingBytes + "");

        body = bodyMultipartBuilder.build();
        // 请求
        Request request = new Request.Builder()
                .url(getLogUrl())
                .header("Content-Type", "text/html; charset=utf-8;")
                .post(body)
                .build();

        //请求服务器得到返回信息
        Response response = null;
        try {
            // lastUploadTime is stamped before execute, so isUploadAllowed measures nextDelay from
            // the start of the request.
            resetRetry();
            OkHttpClient client = buildHttpClient();
            lastUploadTime = System.currentTimeMillis();
            response = client.newCall(request).execute();
            // 获取header中的返回信息
            String header = response.header("xlog.notSend", null);
            // Any value other than true, including a missing header, turns sending back on.
            if ("true".equals(header)) {
                XmLogger.setNotSend(true);
            } else {
                XmLogger.setNotSend(false);
            }
            // 获取header中的返回信息
            header = response.header("xlog.closeTypes", null);
            // A missing header or __null__ leaves the closed types alone; otherwise the
            // comma-split list goes to XmLogger.setCloseTypes.
            if (header != null && !"__null__".equals(header)) {
                List<String> disableTypes = Arrays.asList(header.split(","));
                XmLogger.setCloseTypes(disableTypes);
            }
            // 获取下次发送日志间隔
            String delayNext = response.header("xlog.nextDelay", null);
            // Unparsable values keep the previous nextDelay. A failed response resets it to 0
            // further down.
            if (delayNext != null) {
                try {
                    nextDelay = Integer.valueOf(delayNext);
                } catch (Exception ee) {
                }
            }
            // 获取服务器通过返回确定的定时上传间隔
            String checkDelay = response.header("xlog.checkDelay", null);
            // When the header is present, its seconds are converted to ms with a 60 s floor, so 30
            // gives 60000, and the in-process check replaces the periodic job. When it is absent,
            // the check timer stops and the periodic job is re-enqueued if it was cancelled.
            if (checkDelay != null) {
                try {
                    int interval = Integer.valueOf(checkDelay) * 1000;
                    if (interval < 60 * 1000) {
                        interval = 60 * 1000;
                    }
                    scheduleCheck(interval);
                    cancelWork();
                } catch (Exception ee) {
                }
            } else {
                scheduleCheck(0);
                if (!workScheduled) {
                    scheduleWork();
                }
            }
            // Only successful responses clear failCount and delete files.
            if (response.isSuccessful()) {
                failCount = 0;
                String bodyStr = response.body().string();
                // A body without msg throws JSONException, which the generic catch reports as
                // fail-3, and no files are deleted.
                JSONObject jsonRes = new JSONObject(bodyStr);
                // 获取服务器端通过返回识别出来的已上传的日志名
                String msg = jsonRes.getString("msg");
                // The body's nextDelay is used only when the header gave no value above zero.
                if (nextDelay <= 0) {
                    nextDelay = jsonRes.optInt("nextDelay", 0);
                }
                // 根据已上传的日志进行删除
                for (String fileName : msg.split(",")) {
                    for (File file : files) {
                        if (fileName.equals(file.getName())) {
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
                // 如果发送了部分文件，并且服务器没有反馈nextDelay，则继续发送后续文件
                if (firstPartCount < files.size() && firstPartCount > 0 && nextDelay <= 0) {
                    uploadFiles(files, firstPartCount);
                }
                // nextDelay 小于10时进行调整
                if (nextDelay > 0 && nextDelay < 10) {
                    nextDelay = nextDelay + nextDelay + 10;
                }
            } else {
                // fail-1, fail-2 and fail-3 tag a bad status, an I/O error and any other
                // exception. Each path zeroes nextDelay, so canRetry alone decides the next
                // attempt.
                catchException = true;
                nextDelay = 0;
                failCount++;
                // For a bad status, the body object's toString is used when a body exists, and the
                // status message otherwise.
                reportFailure(uploadFileCount, response.body() == null ? response.message() : response.body().toString(), global.getNetworkMode(), "fail-1");
            }
        } catch (IOException ex) {
            catchException = true;
            nextDelay = 0;
            failCount++;
            reportFailure(uploadFileCount, ex.getMessage(), global.getNetworkMode(), "fail-2");
        } catch (Exception ex) {
            catchException = true;
            nextDelay = 0;
            failCount++;
            reportFailure(uploadFileCount, ex.getMessage(), global.getNetworkMode(), "fail-3");
        } finally {
            if (catchException) {
                //检查缓存目录是否需要清理
                Xlog.checkLogDir();
            }
        }
    }

    private void reportFailure(int uploadFileCount, String message, String networkMode, String type) {
        // Logged synchronously through XmLogger with the file count, the message with newlines
        // replaced, the failure type, the network mode and the Wi-Fi figures.
        XmLogger.syncLog(XmLogger
                .Builder. buildLog("xmlog", "uploadFile")
                .put("log", "日志上传失败，本次日志个数：" + uploadFileCount)
                .put("tag", "")
                .put("msg", LogUtils.replaceNewlines(message))
                .put("type", type)
                .put("net", networkMode)
                .put("speed",getNetworkSpeed()));
    }

    /**
     * Returns level:linkSpeed, with the RSSI mapped to levels 0–4 and the link speed in Mbps, for
     * example 3:72. With no BSSID the result is 0:0, and any exception gives null.
     */
    private String getNetworkSpeed() {
        String speed = null;
        try {
            WifiManager test;
            test = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = test.getConnectionInfo();

            int bssid = 0;
            int linkSpeed = 0;
            if (connectionInfo.getBSSID() != null) {
                bssid = WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 5);
                linkSpeed = connectionInfo.getLinkSpeed();
            }
            speed = bssid + ":" + linkSpeed;
        } catch (Exception e) {
        }
        return speed;
    }

    /**
     * 发送日志执行者
     */
    class UploadHandler extends Handler {

        public UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes: 8 uploads the list in obj; 9 uploads the ready files in fileDir, or
            // everything in logDir if there are none; 16 flushes the logger's file; 17 is the
            // repeating check. Uploads run one at a time on this thread, and exceptions are caught
            // so the thread keeps running.
            if (msg.what == 8) {
                if (msg.obj != null) {
                    try {
                        uploadFiles((List<File>) msg.obj, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg.what == 9) {
                try {
                    List<File> files = FileUtil.getCanUploadFiles(fileDir);
                    if (files != null && files.size() > 0) {
                        uploadFiles(files, 0);
                    } else {
                        files = FileUtil.getAllFile(logDir);
                        if (files != null && files.size() > 0) {
                            uploadFiles(files, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 16) {
                XmLogger.manualFlushFile();
            } else if (msg.what == 17) {
                // The check reposts itself after each run, so it repeats every checkInterval until
                // scheduleCheck removes message 17.
                if (canUpdate()) {
                    try {
                        XmLogger.flush(true);
                        XmLogger.manualFlushFile();
                        List<File> files = FileUtil.getAllFile(logDir);
                        if (files != null && files.size() > 0) {
                            uploadFiles(files, 0);
                        }
                    } catch (Exception e) {
                    }
                }
                if (checkInterval >= 60 * 1000) {
                    handler.sendMessageDelayed(handler.obtainMessage(17), checkInterval);
                }
            }
        }
    }
}
