/*
 * Runs HTTP downloads of package files in the background as an Android service, with one worker
 * thread per task, resumable progress, progress notifications and install prompts. Each start
 * intent either becomes a DownloadTask in the shared task list or carries an action name from a
 * notification, which pauses, resumes, cancels or opens a game page. A DownloadThread calls
 * download(), which streams into a ".temp" file, saves the byte offset and total size in shared
 * preferences, and renames the file to ".apk" when it is complete. The thread then posts a message
 * code to ServiceHandler on the main thread, which shows the final notification, starts the
 * installer, schedules retries and notifies listeners. A JSON task history and a map of finished
 * downloads are also kept in shared preferences.
 */
package com.ximalaya.ting.android.framework.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.framework.support.LogSink;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载服务
 *
 */
public class DownloadService extends Service {

    private com.ximalaya.ting.android.framework.support.MessageCallback downloadCallback;
    private static final String TAG = DownloadService.class.getCanonicalName();
    public static String EXTRA_SHOW_IN_NOTIFICATION = "showInNotification";//是否显示通知
    public static String EXTRA_IS_GAME_APK = "is_game_apk";
    /**
     * When this extra is present, the link URL, the name and the auto-install flag all come from
     * the parsed ad, and the plain "download_url" style extras are ignored.
     */
    public static String EXTRA_APP_AD = "AppAd";// 广告的 json 数据，解析为 Advertis
    public static String EXTRA_DOWNLOAD_TYPE = "download_type";// 下载类型
    public static String EXTRA_KEEP_DOWN_RESULT = "keepDownResultKey";// 下载完成后记录结果的 key
    public static String EXTRA_OPEN_APP_ACTION = "openAppAction";// 打开app的动作

    private NotificationManager notificationManager;
    /**
     * Created in onCreate on the main thread, so messages and toasts posted from download threads
     * run there. DownloadThread checks it for null before sending.
     */
    private Handler handler;
    /**
     * Shared by all tasks and overwritten by every start intent that creates a task, so the most
     * recent intent decides whether progress, completion and error notifications and the start
     * toast appear.
     */
    private boolean showNotification = true;
    private String openAppAction = ConstantsOpenSdk.OPEN_APP_ACTION;
    private LocalBinder binder;
    /**
     * Time of the last start toast, used to keep start toasts at least 3 seconds apart.
     */
    private long lastStartToastTime;
    private int retryCount = 0;
    /**
     * Active tasks, unique by download URL through DownloadTask.equals. Copy-on-write because
     * worker threads remove finished tasks while the main thread iterates over the list and looks
     * tasks up.
     */
    private List<DownloadTask> tasks = new CopyOnWriteArrayList<DownloadTask>();
    /**
     * 下载进度百分比，key 为下载地址
     */
    public Map<String, Integer> progressMap = Collections.synchronizedMap(new HashMap<String, Integer>());
    /**
     * Last percent passed to updateNotification for each task id. A call with -1 reuses the cached
     * value, and -1 with nothing cached becomes 0.
     */
    private Map<Long, Integer> notifyProgressMap = new HashMap<Long, Integer>();

    /**
     * Listeners for task events, each event carrying the download URL. See dispatchPause for which
     * LogSink method carries which event.
     */
    private List<LogSink> listeners = new CopyOnWriteArrayList<LogSink>();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the LocalBinder created in onCreate, which declares no methods of its own.
        return binder;
    }

    /**
     * Builds a task from a start intent. It returns null when the intent is null or, on the non-ad
     * path, when there is no download URL. It also updates the service-wide showNotification and
     * openAppAction from the intent. The task id is the current time in milliseconds and is later
     * cast to int for notification ids.
     */
    private DownloadTask createTask(Intent intent) {
        DownloadTask task = null;
        if (intent != null) {
            showNotification = intent.getBooleanExtra(EXTRA_SHOW_IN_NOTIFICATION, true);
            boolean isGame = intent.getBooleanExtra(EXTRA_IS_GAME_APK, false);
            String keepRsKey = intent.getStringExtra(EXTRA_KEEP_DOWN_RESULT);
            if (intent.hasExtra(EXTRA_OPEN_APP_ACTION)) {
                openAppAction = intent.getStringExtra(EXTRA_OPEN_APP_ACTION);
            }

            // On the ad path the task does not restore saved progress, so downloadedSize stays 0
            // and download() sends no Range header.
            if (intent.hasExtra(EXTRA_APP_AD)) {
                String appAdStr = intent.getStringExtra(EXTRA_APP_AD);
                Gson gson = new Gson();
                Advertis appAd = gson.fromJson(appAdStr, Advertis.class);
                task = new DownloadTask();
                task.keepResultKey = keepRsKey;
                task.id = System.currentTimeMillis();
                task.downloadUrl = appAd.getLinkUrl();
                // Only the last path segment of the name is kept, so the file lands directly
                // inside saveDir.
                task.fileName = lastPathSegment(appAd.getName());
                task.autoNotifyInstall = appAd.getIsAutoNotifyInstall();
                task.isGame = isGame;
                Logger.e(TAG, "isAutoNotifyInstall(appad):" + task.autoNotifyInstall);
            } else {

                String gameId = intent.getStringExtra("game_id");
                String mFileName = intent.getStringExtra("file_name");
                String mDownloadUrl = intent.getStringExtra("download_url");
                String mFileDir = intent.getStringExtra("save_path");
                int downloadType = intent.getIntExtra(EXTRA_DOWNLOAD_TYPE, 0);//下载类型
                boolean isAutoNotifyInstall = intent.getBooleanExtra("isAutoNotifyInstall", false);
                Logger.e(TAG, "isAutoNotifyInstall:" + isAutoNotifyInstall);
                Logger.e(TAG, "mFileName:" + mFileName);
                Logger.e(TAG, "mDownloadUrl:" + mDownloadUrl);

                if (!TextUtils.isEmpty(mDownloadUrl)) {
                    task = new DownloadTask();
                    task.gameId = gameId;
                    task.id = System.currentTimeMillis();
                    task.downloadUrl = mDownloadUrl;
                    task.fileName = lastPathSegment(mFileName);
                    task.saveDir = mFileDir;
                    task.downloadType = downloadType;
                    // Restores a partial download saved by an earlier run. The key URL plus
                    // "fileSize" holds the total, and the bare URL holds the bytes written. Both
                    // must be positive: for example, 500 of 2000 bytes gives percent 25, and the
                    // next request asks for bytes 500 onward.
                    long totalSize = SharedPreferencesUtil.getInstance(this).getLong(task.downloadUrl + "fileSize");
                    long historyDownloaded = SharedPreferencesUtil.getInstance(this).getLong(task.downloadUrl);
                    if ((totalSize > 0) && (historyDownloaded > 0)) {
                        task.totalSize = totalSize;
                        task.downloadedSize = historyDownloaded;
                        task.percent = (task.downloadedSize * 100) / task.totalSize;//最新的百分比
                    }
                    task.keepResultKey = keepRsKey;
                    task.autoNotifyInstall = isAutoNotifyInstall;
                    task.isGame = isGame;
                }
            }
        }
        return task;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Intents built by createActionPendingIntent and showDownloadNotification carry actionName
        // and are handled here without creating a task. Every other intent goes to createTask.
        if (intent != null && intent.hasExtra("actionName")) {//从通知里面发过来的Intent
            String actionName = intent.getStringExtra("actionName");
            String downloadUrl = intent.getStringExtra("downloadUrl");
            Logger.d(TAG, "onStartCommand " + actionName);
            if (DownloadService.DownloadTask.PAUSE_ACTION.equals(actionName)) {
                pauseTask(downloadUrl);
            } else if (DownloadService.DownloadTask.CANCEL_ACTION.equals(actionName)) {
                // Cancel clears the progress entry and informs the callback, if one is set, before
                // cancelTask stops the worker and deletes the files and the notification.
                progressMap.remove(downloadUrl);
                if (downloadCallback!=null){
                    downloadCallback.onMessage(downloadUrl);
                }
                cancelTask(downloadUrl);
            } else if (DownloadService.DownloadTask.RESUME_ACTION.equals(actionName)) {
                resumeTask(downloadUrl);
            } else if (DownloadService.DownloadTask.GOTO_GAME_DETAIL_ACTION.equals(actionName)) {
                try {
                    Uri uri = Uri.parse("iting://open");
                    String gameId = intent.getStringExtra("game_id");
                    // Without a game id nothing is opened.
                    if (TextUtils.isEmpty(gameId)) return super.onStartCommand(intent, flags, startId);
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setData(uri);
                    intent1.putExtra("fra_className", DownloadService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_url", "http://game.app.example/games-operation/v1/games/detail/id/" + gameId);
                    intent1.putExtra("fra_bundle", bundle);
                    // NEW_TASK is required because the activity is started from a service context
                    // rather than from an activity.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return super.onStartCommand(intent, flags, startId);
        }

        DownloadTask task = createTask(intent);

        if (task != null) {
            // Tasks match by URL. A repeated request for a known URL restarts it only when the
            // earlier run ended in error, with the retry counter reset. A task that is
            // downloading, paused or waiting is left as it is.
            boolean addHadExists = false;
            for (DownloadTask tobj : tasks) {
                if (task.equals(tobj)) {
                    if (tobj.status == DownloadTask.STATUS_ERROR) {
                        DownloadThread downloadThread = new DownloadThread(tobj);
                        tobj.retryCount = 0;
                        downloadThread.start();
                    }
                    addHadExists = true;
                    break;
                }
            }
            if (!addHadExists) {
                tasks.add(task);
                DownloadThread downloadThread = new DownloadThread(task);
                task.retryCount = 0;
                downloadThread.start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The no-argument Handler binds to the looper of the calling thread, and onCreate runs on
        // the main thread, so ServiceHandler work happens on the UI thread.
        handler = new ServiceHandler();

        binder = new LocalBinder();

    }

    /**
     * Picks the message code posted after a failure. Game tasks on Wi-Fi with fewer than 20
     * retries get code 6, which the handler turns into an automatic retry; all other tasks keep
     * the given code. For example, retryCount 19 yields 6, while retryCount 20 keeps 4 or 5.
     */
    private int resolveDownloadType(DownloadTask task, int downloadType) {

        if (task.isGame && NetworkType.isConnectToWifi(getApplicationContext())) {
            if (task.retryCount < 20) {
                downloadType = 6;//游戏apk下载中断的情况下如果wifi了则会自动重新下载
            }
        }
        return downloadType;
    }

    /**
     * Posts the ongoing progress notification under the int-cast task id. It stores the built
     * notification and its builder on the task, and updateNotification later reuses them to change
     * progress and text. Tapping the notification opens the game detail page only for type 0 tasks
     * with a game id; otherwise it has no content intent.
     */
    public void showDownloadNotification(final DownloadTask task) {
        NotificationCompat.Builder builder;

        boolean isGotoGameDetailIntent = (task.downloadType == 0) && !TextUtils.isEmpty(task.gameId);
        if (isGotoGameDetailIntent) {
            String action = DownloadTask.GOTO_GAME_DETAIL_ACTION;
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("actionName", action);
            intent.putExtra("game_id", task.gameId);
            // The request code mixes the URL hash and the action hash, so each task and action
            // pair gets its own PendingIntent instead of matching an existing one that holds other
            // extras.
            PendingIntent contentIntent = PendingIntent.getService(this, task.downloadUrl.hashCode() + action.hashCode(), intent, 0);
            builder = XmNotificationCreater.setSmallIcon(DownloadService.this, new NotificationCompat.Builder(DownloadService.this))
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(task.fileName)
                    .setProgress(100, (int) (task.percent), false)
                    .setContentText("正在下载... ")
                    .setContentInfo(DisplayUtil.formatSpeed(task.speed))
                    .setTicker(task.fileName + "正在下载中")
                    .setContentIntent(contentIntent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(false);
            Notification notification = builder.build();


            task.notification = notification;
            task.builder = builder;
            notificationManager.notify((int) task.id, notification);
        } else {
            builder = XmNotificationCreater.setSmallIcon(DownloadService.this, new NotificationCompat.Builder(DownloadService.this))
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(task.fileName)
                    .setProgress(100, (int) (task.percent), false)
                    .setContentText("正在下载... ")
                    .setContentInfo(DisplayUtil.formatSpeed(task.speed))
                    .setTicker(task.fileName + "正在下载中")
                    .setContentIntent(null)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(false);
            Notification notification = builder.build();
            task.notification = notification;

            task.builder = builder;
            notificationManager.notify((int) task.id, notification);
        }
    }

    /**
     * Keeps the text after the last forward slash or backslash, so "dir/sub\app.apk" becomes
     * "app.apk". "." and ".." become empty, and null stays null.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        // With no separator both indexes are -1, so the substring starts at 0 and the whole name
        // is kept.
        String segment = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(segment) || "..".equals(segment)) {
            return "";
        }
        return segment;
    }

    /**
     * Builds the service intent that a notification action fires; onStartCommand reads actionName
     * and downloadUrl from it.
     */
    private PendingIntent createActionPendingIntent(String action, String downloadUrl) {
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("actionName", action);
        intent.putExtra("downloadUrl", downloadUrl);
        Logger.d(TAG, "createPauseOrCanclePendingIntent " + action);
        return PendingIntent.getService(this, downloadUrl.hashCode() + action.hashCode(), intent, 0);
    }

    /**
     * 返回文件大小
     *
     * @param task
     * @return
     * @throws IOException
     */
    public long download(final DownloadTask task) throws IOException {
        // Return contract read by DownloadThread. Integer.MAX_VALUE means the task was paused or
        // cancelled, or the stream ended short, which cancels it. The total size means the
        // download finished. -1 means reading the stream threw. 0 means a failed request, a bad
        // status, a size mismatch, a parse error or a save directory that could not be created.
        long downloadCout = 0;
        InputStream input = null;
        RandomAccessFile output = null;
        HttpURLConnection connection = null;
        // current is the byte count at the last speed sample; currentDownload is the write offset
        // into the temp file.
        long current = task.downloadedSize;
        // A task paused before its thread reached this point returns the pause result without
        // opening a connection.
        if (!task.running) {
            dispatchPause(task.downloadUrl);
            return Integer.MAX_VALUE;
        }
        task.status = DownloadTask.STATUS_DOWNLOAD;
        // Start listeners are notified on the main looper while this thread carries on.
        new Handler(getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                dispatchStart(task.downloadUrl);
            }
        });

        long currentDownload = task.downloadedSize;
        try {
            URL url = new URL(task.downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.111 Safari/537.36");
            connection.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("Charset", "UTF-8");

            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(20000);

            // Resume rule: with 500 of 2000 bytes saved, the header is "bytes=500-1999". A saved
            // count at or above the total is treated as corrupt, and the download restarts from
            // zero.
            if (task.downloadedSize > 0) {
                if ((task.downloadedSize > 0) && (task.downloadedSize < task.totalSize)) {
                    connection.setRequestProperty(
                            "Range",
                            String.format("bytes=%d-%d", currentDownload, task.totalSize - 1));
                } else {
                    // this download must be wrong
                    task.downloadedSize = 0;
                    currentDownload = 0;
                }
            }

            int responseCode = connection.getResponseCode();
            // A 200 response carries the full body and a 206 response a partial one. Redirect
            // codes that still come back end in the exception below.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                connection.getHeaderField("Content-Disposition");
                String length = connection.getHeaderField("Content-length");
                String range = connection.getHeaderField("Content-Range");

                long tmpSize;
                // The total comes from the part after the slash in Content-Range, so "bytes
                // 500-1999/2000" gives 2000; otherwise it comes from Content-length. A missing or
                // non-numeric value throws, and the method returns 0.
                if (!TextUtils.isEmpty(range)) {
                    String rangesize = range.substring(range.lastIndexOf("/") + 1);
                    tmpSize = Long.valueOf(rangesize);
                } else {
                    tmpSize = Long.valueOf(length);
                }
                // When resuming, a total that differs from the saved one means the remote file
                // changed. Saved progress is wiped and this attempt fails, so the next attempt
                // starts fresh. On a first run the total is stored for later resumes.
                if (task.downloadedSize > 0) {
                    if (tmpSize != task.totalSize) {
                        task.downloadedSize = 0;
                        task.totalSize = 0;
                        task.percent = 0;
                        SharedPreferencesUtil.getInstance(this).removeByKey(task.downloadUrl);
                        SharedPreferencesUtil.getInstance(this).removeByKey(task.downloadUrl + "fileSize");
                        throw new Exception("file size error!try!");
                    }
                } else {
                    task.totalSize = tmpSize;
                    SharedPreferencesUtil.getInstance(this).saveLong(task.downloadUrl + "fileSize", task.totalSize);
                }

                // With no name given, the name is the URL-decoded last segment of the final URL
                // after redirects. It is then passed through lastPathSegment, so decoded slashes
                // cannot add directories.
                if (TextUtils.isEmpty(task.fileName)) {
                    String originUrl = connection.getURL().toString();
                    task.fileName = URLDecoder.decode(originUrl.substring(originUrl.lastIndexOf("/") + 1, originUrl.length()), "utf-8");
                    task.fileName = lastPathSegment(task.fileName);
                }
                // Default directory: the first external dir from StorageUtil, else the
                // app-specific external files dir, else the internal files dir when that is empty
                // or external storage is not mounted. "/files/update" is appended in every case.
                if (TextUtils.isEmpty(task.saveDir)) {
                    String mSaveDir = null;
                    if (StorageUtil.getExternalDirs() != null && StorageUtil.getExternalDirs().size() > 0) {
                        mSaveDir = StorageUtil.getExternalDirs().get(0);
                    }
                    if (TextUtils.isEmpty(mSaveDir)) {
                        File mFile = getExternalFilesDir("");
                        if (mFile != null) {
                            mSaveDir = mFile.getAbsolutePath();
                        }
                        if (TextUtils.isEmpty(mSaveDir) || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                            mSaveDir = getFilesDir().getAbsolutePath();
                    }
                    task.saveDir = mSaveDir + "/files/update";
                    Logger.d(TAG, "保存的地址是   " + task.saveDir);
                }
                File dirFile = new File(task.saveDir);
                if (!dirFile.exists()) {
                    // If the directory cannot be created the method returns 0, which the thread
                    // reports as an error.
                    if (!dirFile.mkdirs()) return 0;
                }
                if (dirFile.isDirectory()) {
                    // For non-game tasks, any existing file named exactly fileName is deleted
                    // first. Game tasks keep theirs.
                    if (!task.isGame) {// 如果不是游戏
                        //清除
                        File[] files = dirFile.listFiles();
                        if (files != null && files.length > 0) {
                            for (File f : files) {
                                if (task.fileName.equals(f.getName())) {
                                    f.delete();
                                }

                            }
                        }
                    }
                }
                if (showNotification) {
                    showDownloadNotification(task);
                }
                // Bytes go to name.temp and are renamed to name.apk only when complete, which is
                // the name the handler's success case looks for.
                File file = new File(task.saveDir, task.fileName + ".temp");
                final byte data[] = new byte[4096];
                int count;
                long timeMillis = 0;
                input = new BufferedInputStream(connection.getInputStream());
                output = new RandomAccessFile(file, "rw");
                // A 200 means no range was honoured, so the temp file is truncated, and offset,
                // size and percent restart at zero.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    currentDownload = 0;
                    task.downloadedSize = 0;
                    task.percent = 0;
                    output.setLength(0);
                }
                // For a 206 response, writing continues at the saved offset and leaves the earlier
                // bytes in place.
                output.seek(currentDownload);
                long percent = 0;
                int percents = 0;
                progressMap.put(task.downloadUrl, (int) task.percent);
                try {
                    // The loop checks running before each read, so pauseTask or cancelTask from
                    // another thread stops it after at most one more 4096-byte chunk.
                    while (task.running && (count = input.read(data, 0, data.length)) > 0) {
                        output.write(data, 0, count);
                        currentDownload += count;
                        task.downloadedSize = currentDownload;
                        percent = (currentDownload * 100) / task.totalSize;
                        // Progress, speed, the notification and the saved byte offset are all
                        // updated only inside this branch, so with notifications off none of them
                        // advance during the transfer.
                        if (showNotification) {
                            // percent is the true progress, and percents (the shown value) climbs
                            // at most one step per chunk until it catches up. With 1000 bytes
                            // total and a first chunk reaching 50 bytes, percent is 5 and percents
                            // goes from 0 to 1, then to 2 and 3 on later chunks.
                            if ((percents == 0) || (percent - 1 >= percents)) {
                                percents++;
                                // task.percent never moves backward, which matters on resume,
                                // where it starts from the restored value.
                                if (percents > task.percent) {
                                    task.percent = percents;
                                    progressMap.put(task.downloadUrl, percents);
                                }

                            }
                            long currentTime = System.currentTimeMillis();
                            // timeMillis starts at 0, so the first chunk always passes this check.
                            // After that, the notification update, the speed sample and the saved
                            // resume offset happen at most once per second.
                            if ((currentTime - timeMillis) > 1000) {// 每秒钟最多更新一次
                                // Bytes per second since the last sample: 250000 bytes over 1250
                                // ms gives 200000.
                                task.speed = ((currentDownload - current) * 1000) / (currentTime - timeMillis);//每秒下载速度
                                updateNotification(task, percents);
                                // The saved offset can lag the file by up to a second of data. A
                                // resume then rewrites from the saved offset and overwrites those
                                // bytes.
                                SharedPreferencesUtil.getInstance(this).saveLong(task.downloadUrl, task.downloadedSize);
                                current = currentDownload;
                                timeMillis = currentTime;
                            }

                        }
                    }
                } catch (Exception e) {
                    // A read or write failure clears progress and returns -1. The outer finally
                    // block still closes the streams and the connection.
                    progressMap.remove(task.downloadUrl);
                    return -1;
                }
                // running became false. For a pause, the notification is updated and the status is
                // set to OK for the moment; the thread then changes it to paused. A cancel leaves
                // STATUS_REMOVE, so the thread posts the remove message.
                if (!task.running) {//下载暂停
                    if (task.status != DownloadTask.STATUS_REMOVE) {
                        updateNotification(task, percents);
                        // 状态随后由下载线程改为暂停
                        task.status = DownloadTask.STATUS_OK;
                    }
                    downloadCout = Integer.MAX_VALUE;
                } else {
                    // The download is complete only when the byte count equals a non-zero total.
                    // Saved progress is cleared and the temp file is renamed to .apk.
                    if (task.totalSize == task.downloadedSize && task.totalSize != 0) {
                        downloadCout = task.totalSize;
                        SharedPreferencesUtil.getInstance(this).removeByKey(task.downloadUrl);
                        SharedPreferencesUtil.getInstance(this).removeByKey(task.downloadUrl + "fileSize");
                        task.downloadedSize = 0;
                        task.totalSize = 0;
                        task.running = false;
                        progressMap.remove(task.downloadUrl);
                        file.renameTo(new File(task.saveDir, task.fileName + ".apk"));
                    } else {
                        progressMap.remove(task.downloadUrl);
                        task.downloadedSize = 0;
                        task.totalSize = 0;
                        task.running = false;
                        SharedPreferencesUtil.getInstance(this).removeByKey(task.downloadUrl);
                        SharedPreferencesUtil.getInstance(this).removeByKey(task.downloadUrl + "fileSize");
                        File[] files = dirFile.listFiles();
                        if (files != null && files.length > 0) {
                            for (File f : files) {
                                if ((task.fileName + ".temp").equals(f.getName())) {
                                    f.delete();
                                }

                            }
                        }
                        cancelTask(task.downloadUrl);
                        downloadCout = Integer.MAX_VALUE;
                    }
                }

            } else if (301 == responseCode || 303 == responseCode || 302 == responseCode) {
                throw new Exception("download url change!");
            } else {
                throw new Exception("network error!");
            }

        } catch (Exception e) {
            // Every other failure falls through with downloadCout still 0, which the thread
            // reports as an error.
            e.printStackTrace();
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
                if (connection != null) connection.disconnect();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return downloadCout;
    }

    /**
     * Refreshes the stored notification from task.percent and the running flag. Tasks whose
     * notification was never shown are skipped. Passing -1 means there is no new value.
     */
    private void updateNotification(DownloadTask task, final int percents) {
        if (task == null) {
            return;
        }
        if (notifyProgressMap == null) {
            notifyProgressMap = new HashMap<Long, Integer>();
        }
        int tempPercent = percents;
        if (percents == -1) {
            Integer cachedPerent = notifyProgressMap.get(task.id);
            if (cachedPerent != null) {
                tempPercent = cachedPerent;
            }
        }
        if (tempPercent == -1) tempPercent = 0;// 初始状态
        notifyProgressMap.put(task.id, tempPercent);
        if (task.notification != null) {
            NotificationCompat.Builder builder = task.builder;
            builder.setProgress(100, (int) (task.percent), false);
            if (task.running) {
                builder.setContentText("正在下载... ")
                        .setContentInfo(DisplayUtil.formatSpeed(task.speed));
            } else {
                builder.setContentText("下载暂停中")
                        .setContentInfo("");
            }

            notificationManager.notify((int) task.id, builder.build());
        }
    }

    /**
     * Builds a one-off status notification. The last argument goes to setAutoCancel, so false
     * keeps the notification after it is tapped.
     */
    private Notification buildNotification(String title, String context, String ticker, PendingIntent pendingIntent, boolean ongoing) {
        return XmNotificationCreater.setSmallIcon(DownloadService.this, new NotificationCompat.Builder(DownloadService.this))
                .setContentTitle(title)
                .setContentText(context)
                .setContentIntent(pendingIntent)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(ongoing)
                .build();
    }

    /**
     * 供外部使用的handler
     */
    @SuppressLint("HandlerLeak")
    private class ServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. Codes: 3 complete, 4 stopped or error, 5 timeout, 6 retry,
            // 7 paused, 10 removed. Only codes 3, 4 and 5 build a replacement notification; the
            // others notify listeners or restart work.
            DownloadTask task =
                    (DownloadTask) msg.obj;
            if (task != null) {
                // The title falls back to the URL when the task has no file name.
                String displayName = task.downloadUrl;
                if (!TextUtils.isEmpty(task.fileName)) displayName=task.fileName;
                Notification notification = null;
                switch (msg.what) {
                    case 3:// 下载完成
                        // Looks for the .apk file renamed by download(). The upper-cased name
                        // makes the ".APK" check case-insensitive.
                        File file = new File(task.getFilePath() + ".apk");
                        if (file != null) {
                            String perform = file.getName().toUpperCase();
                            if (!TextUtils.isEmpty(perform) && perform.endsWith(".APK")) {
                                try {
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        uri = FileProvider.getUriForFile(DownloadService.this, "com.ximalaya.ting.android.fileprovider", file);
                                    } else {
                                        uri = Uri.fromFile(file);
                                    }

                                    String type;

                                    // The MIME type comes from the URI extension. When it cannot
                                    // be found, the tap intent carries no data and the installer
                                    // is not started automatically.
                                    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (!TextUtils.isEmpty(type)) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                                        }
                                        intent.setDataAndType(uri, type);

                                        // With auto-install, the installer opens right away, but
                                        // only if some activity can handle the intent.
                                        if (task.autoNotifyInstall) {
                                            Intent intentInner = new Intent(Intent.ACTION_VIEW);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                intentInner.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                                            }
                                            intentInner.setDataAndType(uri, type);
                                            intentInner.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            if (intentInner.resolveActivity(getPackageManager()) != null) {
                                                startActivity(intentInner);
                                            }
                                        }

                                    }

                                    PendingIntent contentIntent = PendingIntent.getActivity(DownloadService.this, 0, intent,
                                            0);
                                    notification = buildNotification(task.fileName, "下载成功 ,点击打开", task.fileName + "下载完成", contentIntent, false);

                                    // The record is made after the notification is built. An
                                    // exception earlier in this block leaves no notification and
                                    // skips the record.
                                    markDownloaded(task);
                                } catch (Exception e) {
                                    Logger.d(TAG, "The selected file can't be shared: " + perform);
                                }
                            } else {
                                // A file whose name does not end in .APK stops here with no
                                // notification.
                                return;
                            }

                        }
                        break;
                    case 4:// 停止、出错

                        dispatchError(task.downloadUrl);

                        // Tapping the interrupted notification sends RESUME_ACTION back to
                        // onStartCommand.
                        notification = buildNotification(displayName, "下载中断，点击继续", null, createActionPendingIntent(DownloadTask.RESUME_ACTION, task.downloadUrl), false);
                        break;
                    case 5:// 超时出错

                        dispatchError(task.downloadUrl);
                        notification = buildNotification(displayName, "下载中断，点击继续", null, createActionPendingIntent(DownloadTask.RESUME_ACTION, task.downloadUrl), false);
                        break;
                    case 6:// 出错后重试

                        dispatchError(task.downloadUrl);
                        // Retries only if nothing changed the status while the delayed message
                        // waited, such as a cancel or a resume. The counter grows, which lengthens
                        // the next delay and ends auto-retry at 20.
                        if (task.status == DownloadTask.STATUS_ERROR) {
                            task.retryCount++;
                            DownloadThread downloadThread = new DownloadThread(task);
                            downloadThread.start();
                        }
                        break;
                    case 7:// 暂停
                        dispatchPause(task.downloadUrl);
                        break;
                    case 10:
                        dispatchRemove(task.downloadUrl);
                        break;
                    default:
                        break;
                }
                // The old notification is cancelled before the replacement is posted under the
                // same id.
                if (notification != null && showNotification) {
                    cancelNotification(task.id);
                    notificationManager.notify((int) task.id, notification);
                }
            }
        }
    }

    /**
     * Worker that runs one download attempt for a task and reports the outcome to ServiceHandler.
     */
    private class DownloadThread extends Thread {

        private DownloadTask task;

        public DownloadThread(DownloadTask task) {
            this.task = task;
            // Every new thread, retries included, records the task in the saved history;
            // saveTaskHistory ignores URLs already listed.
            saveTaskHistory(task);
        }

        @Override
        public void run() {
            Message msg = null;
            Logger.d("mydownload", "start" + task.fileName+"@"+task.retryCount);
            try {
                // The start toast appears only when notifications are on, on a first attempt
                // (retryCount 0), and at least 3 seconds after the previous one.
                if (showNotification && task.retryCount <= 0 && showNotification && task.retryCount <= 0 && System.currentTimeMillis() - lastStartToastTime > 3 * 1000) {
                    showToast("开始下载" + (TextUtils.isEmpty(task.fileName) ? "" : task.fileName));
                    lastStartToastTime = System.currentTimeMillis();
                }
                // Without usable external storage, the attempt fails at once through the same
                // error path.
                if (StorageUtil.isExternalStorageAvailable()) {
                    long downloadCount = download(task);
                    // Integer.MAX_VALUE marks a pause or a removal. cancelTask sets STATUS_REMOVE,
                    // so that status selects code 10; otherwise the task is marked paused with
                    // code 7.
                    if (downloadCount == Integer.MAX_VALUE) {
                        //一般是暂停，或删除
                        msg = Message.obtain();
                        if (task.status == DownloadTask.STATUS_REMOVE) {
                            msg.what = 10;
                        } else {
                            msg.what = 7;
                            task.status = DownloadTask.STATUS_PAUSE;
                        }
                        msg.obj = task;
                    } else {
                        // A positive size is success: code 3, and keepResultKey, if set, is saved
                        // as true.
                        if (downloadCount > 0) {
                            msg = Message.obtain();
                            msg.what = 3;
                            msg.obj = task;
                            task.status = DownloadTask.STATUS_OK;

                            progressMap.remove(task.downloadUrl);
                            if (!TextUtils.isEmpty(task.keepResultKey)) {
                                SharedPreferencesUtil.getInstance(getApplicationContext()).saveBoolean(task.keepResultKey, true);
                            }
                        } else {//出错
                            task.status = DownloadTask.STATUS_ERROR;
                            msg = Message.obtain();
                            msg.what = resolveDownloadType(task, 4);
                            msg.obj = task;
                            Logger.d("mydownload", "downloadCoutn" + downloadCount);
                        }
                    }
                } else {
                    task.status = DownloadTask.STATUS_ERROR;
                    msg = Message.obtain();
                    msg.what = resolveDownloadType(task, 4);
                    msg.obj = task;
                }
            } catch (SocketTimeoutException e) {
                task.status = DownloadTask.STATUS_ERROR;
                msg = Message.obtain();
                msg.what = resolveDownloadType(task, 5);
                msg.obj = task;
            } catch (IOException e) {
                task.status = DownloadTask.STATUS_ERROR;
                msg = Message.obtain();
                msg.what = resolveDownloadType(task, 4);
                msg.obj = task;
            } finally {
                Logger.d("mydownload", task.retryCount + ":finally" + (msg == null ? "null" : msg.what));
                if (msg != null && handler != null) {
                    // Retries wait 3 seconds, and after 10 retries the wait doubles each time. For
                    // example, retryCount 12 waits 3000 × 2^2 = 12000 ms, and retryCount 19 waits
                    // 1536000 ms.
                    if (msg.what == 6) {// 重试时延迟发送
                        int delay = 3000;
                        if (task.retryCount > 10) {
                            delay = delay * (int) Math.pow(2, (task.retryCount - 10));

                        }
                        handler.sendMessageDelayed(msg, delay);
                    } else {
                        handler.sendMessage(msg);
                    }
                }
                // Only successful tasks leave the list here. Paused and failed ones stay, so they
                // can be resumed or retried by URL.
                if (task.status == DownloadTask.STATUS_OK) {
                    tasks.remove(task);
                }
            }
        }
    }

    public class LocalBinder extends Binder {

    }

    /**
     * Posts through the main-thread handler because it is called from download threads.
     */
    private void showToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Listener events use LogSink methods: pause goes through onInfo, start onWarn, remove
     * onError, error onDebug and success onTaggedInfo. Each one receives the download URL.
     */
    private void dispatchPause(String task) {
        for (LogSink logSink : listeners) {
            logSink.onInfo(task);
        }
        Logger.d(TAG, "handlePause   " + task);
    }

    private void dispatchStart(String task) {
        for (LogSink logSink : listeners) {
            logSink.onWarn(task);
        }
        Logger.d(TAG, "handleStart   " + task);
    }

    private void dispatchRemove(String task) {
        for (LogSink logSink : listeners) {
            logSink.onError(task);
        }
        Logger.d(TAG, "handleRemove   " + task);
    }

    private void dispatchError(String task) {
        for (LogSink logSink : listeners) {
            logSink.onDebug(task);
        }
        Logger.d(TAG, "handleError   " + task);
    }

    private void dispatchDownloadOk(String downurl, String fileName) {
        for (LogSink logSink : listeners) {
            logSink.onTaggedInfo(downurl, fileName);
        }
        Logger.d(TAG, "handleDownloadOK   " + downurl + "    " + fileName);
    }

    /**
     * Stops and forgets a task. running = false makes its loop exit, and STATUS_REMOVE makes its
     * thread report removal. Saved progress and history go, and getFilePath() and its .temp file
     * are deleted. Listeners hear of the removal and the notification is dropped. Unknown URLs are
     * ignored.
     */
    public void cancelTask(String downloadUrl) {
        DownloadTask task = findTask(downloadUrl);
        if (task != null) {
            task.status = DownloadTask.STATUS_REMOVE;
            task.running = false;
            tasks.remove(task);
            removeTaskHistory(downloadUrl);
            SharedPreferencesUtil.getInstance(this).removeByKey(downloadUrl);
            SharedPreferencesUtil.getInstance(this).removeByKey(downloadUrl + "fileSize");
            StorageUtil.deletePath(task.getFilePath());
            StorageUtil.deletePath(task.getFilePath() + ".temp");
            dispatchRemove(downloadUrl);
            cancelNotification(task.id);
        }
    }

    /**
     * Pausing only clears running. The worker notices on its next read and returns, while the
     * notification switches to the paused text now.
     */
    public void pauseTask(String downloadUrl) {
        progressMap.remove(downloadUrl);
        DownloadTask task = findTask(downloadUrl);
        if (task != null) {
            task.running = false;
            task.status = DownloadTask.STATUS_PAUSE;
            updateNotification(task, -1);
        }
    }

    /**
     * A new thread starts only when the task is not already marked as downloading, so a resume for
     * a running task does not start a second writer on the same file. In every case running is set
     * and the notification refreshed.
     */
    public void resumeTask(String downloadUrl) {
        DownloadTask task = findTask(downloadUrl);
        if (task != null) {
            progressMap.put(downloadUrl, (int) task.percent);
        }
        if (task != null) {
            task.running = true;
            if (task.status != DownloadTask.STATUS_DOWNLOAD) {
                task.status = DownloadTask.STATUS_DOWNLOAD;
                DownloadThread downloadThread = new DownloadThread(task);
                task.retryCount = 0;
                task.running = true;
                downloadThread.start();
            }
            updateNotification(task, -1);
        }
    }

    /**
     * Linear search by URL. A null or empty URL, or no match, gives null.
     */
    public DownloadTask findTask(String downloadUrl) {
        DownloadTask task = null;
        if (tasks != null && !TextUtils.isEmpty(downloadUrl)) {
            for (int i = 0; i < tasks.size(); i++) {
                if (downloadUrl.equals(tasks.get(i).downloadUrl)) return tasks.get(i);
            }
        } else {
            return null;
        }
        return task;
    }

    private void cancelNotification(long id) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel((int) id);
    }

    /**
     * One download's state, shared between the main thread and its worker. running is volatile
     * because it is the stop signal read in the transfer loop. Gson writes these fields into the
     * task history and skips the transient notification fields.
     */
    public class DownloadTask {
        public String gameId;
        public long id;
        public String downloadUrl;
        public String fileName;
        public String saveDir;
        public String keepResultKey;
        public boolean autoNotifyInstall;
        /**
         * 文件总大小
         */
        public long totalSize;
        /**
         * 当前下载量
         */
        public long downloadedSize;
        public transient Notification notification;
        public transient NotificationCompat.Builder builder;

        /**
         * Status values seen in this code: waiting before the first attempt, DOWNLOAD while
         * transferring, then OK, PAUSE, ERROR or REMOVE.
         */
        public int status = STATUS_WAITING;

        public boolean isGame;//是否是游戏

        public static final int STATUS_OK = 0;
        public static final int STATUS_DOWNLOAD = 1;
        public static final int STATUS_ERROR = 2;
        public static final int STATUS_WAITING = 3;
        public static final int STATUS_PAUSE = 8;
        public static final int STATUS_REMOVE = 9;

        /**
         * 重试次数 游戏在wifi下自动重试20次
         */
        public int retryCount = 0;
        /**
         * Ranges from 0 to 100. It is only raised during a transfer and reset to 0 when a download
         * restarts.
         */
        public long percent = 0;
        public double speed = 0;
        public volatile boolean running = true;
        public static final String PAUSE_ACTION = "pauseAction";
        public static final String RESUME_ACTION = "resumeAction";
        public static final String CANCEL_ACTION = "cancleAction";
        public static final String GOTO_GAME_DETAIL_ACTION = "goToGameDetailAction";//去游戏详情，游戏下载特有

        public int downloadType = 0;// 下载类型

        /**
         * Path without the .temp or .apk suffix that download() appends.
         */
        public String getFilePath() {
            return saveDir + File.separator + fileName;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((downloadUrl == null) ? 0 : downloadUrl.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if ((obj != null) && (obj instanceof DownloadTask)) {
                DownloadTask task = (DownloadTask) obj;
                return ((downloadUrl != null) && task.downloadUrl != null) ? downloadUrl.equals(task.downloadUrl) : false;
            } else {
                return false;
            }
        }
    }

    /**
     * Appends the task to the JSON list stored under "download_task_his" unless its URL is already
     * there. It is synchronized so concurrent callers cannot interleave the read and the write.
     */
    private synchronized void saveTaskHistory(DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.downloadUrl)) return;
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
        String rc = sp.getString("download_task_his");
        List<DownloadTask> taskResults = null;
        if (!TextUtils.isEmpty(rc)) {
            Type type = new TypeToken<List<DownloadTask>>() {
            }.getType();
            taskResults = new Gson().fromJson(rc, type);
            if (taskResults != null && !taskResults.isEmpty()) {
                for (DownloadTask t : taskResults) {
                    if (task.downloadUrl.equals(t.downloadUrl)) {
                        return;
                    }
                }
            } else {
                taskResults = new ArrayList<>();
            }
        }
        if (taskResults == null)
            taskResults = new ArrayList<DownloadTask>();
        taskResults.add(task);
        try {
            sp.saveString("download_task_his", new Gson().toJson(taskResults));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first entry with this URL and rewrites the list. Nothing is written when the
     * list is empty or lacks the URL.
     */
    private void removeTaskHistory(String downurl) {
        if (TextUtils.isEmpty(downurl)) return;
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
        String rc = sp.getString("download_task_his");
        if (TextUtils.isEmpty(rc)) return;
        Type type = new TypeToken<List<DownloadTask>>() {
        }.getType();
        List<DownloadTask> taskResults = new Gson().fromJson(rc, type);
        DownloadTask targetOne = null;
        if (taskResults != null && !taskResults.isEmpty()) {
            for (DownloadTask t : taskResults) {
                if (downurl.equals(t.downloadUrl)) {
                    targetOne = t;
                    break;
                }
            }
            if (targetOne != null) {
                taskResults.remove(targetOne);
                String ntask = new Gson().toJson(taskResults);
                sp.saveString("download_task_his", ntask);
            }
        }

    }

    /**
     * 保存已经下载好的文件名
     *
     * @param task
     */
    private void markDownloaded(DownloadTask task) {
        // Moves a finished task from the history into the "downloaded_already" map of URL to .apk
        // path, then passes listeners the path without the suffix. A later download of the same
        // URL overwrites its entry.
        if (task == null) return;
        removeTaskHistory(task.downloadUrl);
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
        String downrs = sp.getString("downloaded_already");
        Map<String, String> cacheMap = null;
        if (!TextUtils.isEmpty(downrs)) {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            cacheMap = new Gson().fromJson(downrs, type);
        }
        if (cacheMap == null) cacheMap = new HashMap<String, String>();
        cacheMap.put(task.downloadUrl, task.getFilePath() + ".apk");
        sp.saveString("downloaded_already", new Gson().toJson(cacheMap));
        dispatchDownloadOk(task.downloadUrl, task.getFilePath());
    }
}
