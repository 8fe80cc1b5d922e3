/*
 * Application entry point that splits start-up into two stages. onCreate does local setup: the
 * database, leak watching, crash reporting, storage, downloads, a network receiver and OAID.
 * onAppInit starts the network SDKs through initSdk, but only once the stored consent flag is
 * true. initSdk guards itself with sdkInitialized, so repeated calls do nothing until releaseSdk
 * releases the SDK singletons and clears the flag.
 */
package com.ximalaya.ting.android.aliyun;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import okhttp3.OkHttpClient;

import com.tencent.bugly.crashreport.CrashReport;
import com.ximalaya.ting.android.aliyun.account.AccountManager;
import com.ximalaya.ting.android.aliyun.activity.WebActivityNew;
import com.ximalaya.ting.android.aliyun.receiver.NetworkChangeReceiver;
import com.ximalaya.ting.android.aliyun.service.ServiceManager;
import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.download.task.DownloadTask;
import com.ximalaya.ting.android.download.task.listener.DownloadListener;
import com.ximalaya.ting.android.download.task.request.DownloadRequest;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.AppInfoUtil;
import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.ad.AdManager;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.OAIDUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.Global;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.LogUploadHandler;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.LogUploader;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.UploadConfigProvider;
import com.ximalaya.ting.android.xmtrace.TraceConfig;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

import org.litepal.LitePal;

/**
 * Local setup runs in onCreate. The network SDKs start only from onAppInit, once the user has agreed
 * to network access.
 */
public class ALiYunApplication extends BaseApplication {
    public static final String TAG=ALiYunApplication.class.getSimpleName();

   /**
    * Set by LeakCanary.install in onCreate. It stays null in LeakCanary's analyzer process,
    * because onCreate returns before that call there.
    */
   private com.squareup.leakcanary.RefWatcher refWatcher;
   /** Whether initSdk has run since the start or the last releaseSdk */
   private boolean sdkInitialized;
   /**
    * Logs each download state change and does nothing else; onCreate gives it to DownloadManager
    * as the status listener.
    */
   private DownloadListener statusListener = new DownloadListener() {
        @Override
        public void onWaiting(DownloadTask task) {
            Logger.d(TAG, "onWaiting " + task);
        }

        @Override
        public void onStart(DownloadTask task) {
            Logger.d(TAG, " onStart " + task);
        }

        @Override
        public void onRequestCreated(DownloadRequest downloadRequest) {
            Logger.d(TAG, " onRequestCreated " + downloadRequest);
        }

        @Override
        public void onSuccess(DownloadRequest downloadRequest, Object result) {
            Logger.d(TAG, " onSuccess " + downloadRequest + "   result = " + result);
        }

        @Override
        public void onRemoved(DownloadRequest request) {
            Logger.d(TAG, " onRemoved " + request);
        }

        @Override
        public void onError(DownloadRequest request, Throwable ex, boolean isCallbackError) {
            Logger.d(TAG, " onError " + request + "   ex = " + ex + "   isCallbackError = " + isCallbackError);
        }

        @Override
        public void onFinished(DownloadRequest request) {
            Logger.d(TAG, " onFinished " + request);
        }

    };


    @Override
    public void onCreate() {
        super.onCreate();
        // LitePal is set up before the analyzer-process check, so the database is ready in every
        // process, including the analyzer one.
        LitePal.initialize(getApplicationContext());
        if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess((Context) this)) {
            // 该进程中不做应用初始化
            return;
        }
        refWatcher = com.squareup.leakcanary.LeakCanary.install(this);

        // Crash reporting starts before the remaining steps. Storage is then set up before the
        // download manager, which takes its directory from StorageUtil. The manager is built with
        // one thread, no cache cap, 15-second timeouts, resume off, and three retries one second
        // apart.
        initCrashReport();

        // 内存SD卡的路径
        StorageUtil.init(this);

        // 设置下载
        DownloadManager.getInstance(this)
                .setThreadCount(1)
                .setMaxCacheSize(Long.MAX_VALUE)
                .setConnectTimeout(15 * 1000)
                .setReadTimeout(15 * 1000)
                .setResumeEnabled(false)
                .setRetryTimes(3)
                .setRetryInterval(1000)
                .setStatusListener(statusListener)
                .setDirectory(StorageUtil.getStorageDir())
                .build();

        // The receiver and the OAID lookup that follows do not wait for network consent, unlike
        // the SDKs in initSdk.
        registerConnectivityReceiver();
        // 开启Oaid初始化
        OAIDUtil.initOaid(this);
    }



    /**
     * 注册网络监听
     */
    private void registerConnectivityReceiver() {
        // The receiver is registered against the application context, so it hears the connectivity
        // broadcast while this process runs.
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver,intentFilter);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex right after the base context is attached lets classes from secondary
        // dex files load before onCreate.
        MultiDex.install(this);
    }

    public static com.squareup.leakcanary.RefWatcher getRefWatcher()
    {
        // In LeakCanary's analyzer process this returns null, because refWatcher was never set
        // there.
        ALiYunApplication mianApplication = (ALiYunApplication) getAppContext();
        return mianApplication.refWatcher;
    }

    private void initCrashReport(){
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // The main process, whose name equals the package name, uploads reports, and so does a
        // process whose name can't be read (null). A secondary process such as "pkg:remote" does
        // not upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", ConstantsOpenSdk.isDebug, strategy);
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name followed by NUL bytes with no newline, so readLine
            // returns the whole content.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim removes characters up to U+0020, including the trailing NULs, so "pkg\0"
                // compares equal to "pkg" in initCrashReport.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onAppInit() {
        // The consent flag defaults to false, so on a first run before the user agrees, no network
        // SDK starts here.
        if (isNetworkAuthorized()) {
            initSdk();
        }
    }

    /**
     * CommonRequest gets the request secret first because initTrace and initXmLogger, which run
     * last, read its device id. XmPlayerManager is initialised before ServiceManager receives it.
     */
    public void initSdk() {
        // Called from onAppInit and again from MainActivity; the SDK is set up once a process.
        if (sdkInitialized) {
            return;
        }
        // The flag is set before the work, so an exception part way through still leaves it true
        // and later calls return early.
        sdkInitialized = true;
        // 配置sdk请求密钥
        CommonRequest.getInstanse().init(this, getResources().getString(R.string.request_secret));
        //帐号初始化
        AccountManager.getInstance().initTokenListener();
        //通知栏自定义
        XmNotificationCreater instanse = XmNotificationCreater.getInstanse(this);
        instanse.setNextPendingIntent(null);
        instanse.setPrePendingIntent(null);
        instanse.setStartOrPausePendingIntent(null);
        instanse.setClosePendingIntent(null);
        //初始化XmPlayerManager
        XmPlayerManager.getInstance(this).init();

        //设置serviceManager
        ServiceManager.getInstance().init(getApplicationContext(),XmPlayerManager.getInstance(this));
        //检测sdk服务端最新版本号接口
        Intent intent = new Intent("com.yunos.fota.action.AppUpdateService");
        // Asks the com.aliyun.fota service for an automatic update check on Wi-Fi for this app's
        // package.
        intent.setPackage("com.aliyun.fota");
        intent.putExtra("PackageName", getPackageName());
        intent.putExtra("AutoCheckType", "AutoCheckInWifi" );
        this.startService(intent);
        //初始化华为自定义点击事件
        AdManager.goMyWebCallBack = webCallback;

        HuaweiHmsHelper.init(this);
        initTrace();
        initXmLogger();
    }



    /**
     * Opens the ad URL in WebActivityNew over the current top activity with the title bar shown.
     * Nothing opens when the ad or the top activity is null, and the method returns false in every
     * case.
     */
    AdManager.IGoMyWebCallBack webCallback = new AdManager.IGoMyWebCallBack() {
        @Override
        public boolean goMyWeb(Advertis advertis, String adurl) {
            Logger.i(TAG, "goMyWeb " + adurl);
            //调用内部的Web跳转
            if (advertis != null && BaseApplication.getTopActivity() != null) {
                //内部的Web跳转 具体如下
                Intent intent = new Intent(BaseApplication.getTopActivity(), WebActivityNew.class);
                intent.putExtra("ExtraUrl", adurl);
                intent.putExtra("WEB_TITLE_BAR_VISIBLE", true);
                BaseApplication.getTopActivity().startActivity(intent);
            }
            return false;
        }
    };


    /**
     * An absent key reads as false, meaning no consent.
     */
    private boolean isNetworkAuthorized(){
        return SharedPreferencesUtil.getInstance(this).getBoolean("is_agree_netework_authority",false);
    }

    /**
     * Clears the download delete callback and releases the image, request, notification and player
     * singletons. It then clears sdkInitialized so that the next initSdk runs in full.
     */
    public void releaseSdk() {
        //释放资源
        DownloadManager.getInstance().setDeleteCallback(null);
        ImageManager.release();
        CommonRequest.release();
        XmNotificationCreater.release();
        XmPlayerManager.release();
        sdkInitialized = false;
    }

    private void initTrace() {
        int mode = 0;
        String deviceToken  = "";
        try {
           // The trace name is a name-based (MD5, version 3) UUID of the device id's UTF-8 bytes,
           // so a device keeps the same token. If the id can't be read, the name stays empty.
           deviceToken = UUID.nameUUIDFromBytes(CommonRequest.getInstanse().getDeviceId().getBytes("utf-8")).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //用户的唯一id，未登录用户时，传0
        long userId = 0;
        try{
           // A missing or non-numeric uid makes parseLong throw, and userId stays 0.
           userId= Long.parseLong(AccessTokenManager.getInstanse().getUid());
        }catch (Exception e){

        }
        Logger.d("trace_bug","deviceToken");
        TraceConfig traceConfig = new TraceConfig.Builder(this,new TraceConfig.DefaultCallback()).setTraceName(deviceToken).setAppKey("YOUR_TRACE_APP_KEY").setDebug(ConstantsOpenSdk.isDebug).setTimeout(userId)
                .setExtra("huawei").setMode(mode).setServiceType(2).build();
        //开启统计日志服务
        XmTraceApi.getInstance().start(this, traceConfig);
        // Upload debugging is switched on whatever ConstantsOpenSdk.isDebug says.
        XmTraceApi.getInstance().setUploadDebug(true);
    }


    private void initXmLogger(){
        // The log uploads' periodic job needs WorkManager, which no manifest provider sets up here.
        // It is set up once a process (an earlier Application under test may have done it).
        try {
            // getInstance throws IllegalStateException when WorkManager has not been initialised
            // in this process; only then is it initialised with a default Configuration.
            WorkManager.getInstance();
        } catch (IllegalStateException e) {
            WorkManager.initialize(this, new Configuration.Builder().build());
        }
        // The global fields every upload carries; as in initTrace. The appId is this app's id at
        // the log collector.
        Global global = Global.getGlobal();
        global.setAppId(1);
        try {
            // A device id failure is only logged; that field stays unset and the rest of Global is
            // still filled.
            global.setDeviceId(CommonRequest.getInstanse().getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        global.setUid(AccessTokenManager.getInstanse().getUid());
        global.setVersion(AppInfoUtil.getVersionName(this));
        global.setChannel("huawei");

        // The provider gives the uploaders the Global singleton filled above and the shared
        // OkHttpClient from BaseCall.
        UploadConfigProvider uploadConfigProvider = new UploadConfigProvider() {
            @Override
            public Global provideGlobal() throws Exception {
                return Global.getGlobal();
            }

            @Override
            public OkHttpClient provideHttpClient() {
                return BaseCall.getInstanse().getOkHttpClient(null);
            }
        };
        // Logs are synced and written to file without encryption; the upload handler and the
        // sync-log uploader both take their settings from the same provider.
        XmLogger.init(this,
                new XmLogConfig.Builder()
                        .setSyncEnable(true)
                        .setWritFileEnable(true)
                        .setEncryptEnable(false)
                        .setUploadHandler(new LogUploadHandler(this, uploadConfigProvider))
                        .setUploadSyncLogHandler(new LogUploader(this, uploadConfigProvider))
                        .build()
        );
    }

}
