package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.app.Application;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchTest {
    @Test public void run() throws Exception {
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            got.add(ex.getRequestURI() + " " + body.length + " " + ex.getRequestHeaders().get("Content-Type"));
            byte[] ans = "{\"msg\":\"\",\"nextDelay\":0}".getBytes();
            ex.sendResponseHeaders(200, ans.length); ex.getResponseBody().write(ans); ex.close();
        });
        server.start();
        System.setProperty("xmlog.base_url", "http://127.0.0.1:" + server.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        try { WorkManager.getInstance(); } catch (IllegalStateException e) { WorkManager.initialize(app, new Configuration.Builder().build()); }
        Global global = Global.getGlobal();
        global.setAppId(1); global.setDeviceId("dev"); global.setVersion("1.0"); global.setChannel("huawei");
        UploadConfigProvider p = new UploadConfigProvider() {
            public Global provideGlobal() { return Global.getGlobal(); }
            public OkHttpClient provideHttpClient() { return BaseCall.getInstanse().getOkHttpClient(null); }
        };
        LogUploadHandler h = new LogUploadHandler(app, p);
        XmLogger.init(app, new XmLogConfig.Builder().setSyncEnable(true).setWritFileEnable(true).setEncryptEnable(false)
            .setUploadHandler(h).setUploadSyncLogHandler(new LogUploader(app, p)).build());
        System.out.println("DIRS " + h.getCacheDir() + " " + h.getFileDir());
        StringBuilder pad = new StringBuilder(); for (int i = 0; i < 1000; i++) pad.append('x');
        for (int i = 0; i < 60; i++) { XmLogger.log(XmLogger.Builder.buildLog("t", "fill").put("i", "" + i).put("pad", pad.toString())); Thread.sleep(2); }
        System.out.println("FILES " + java.util.Arrays.toString(new File(h.getFileDir()).list()));
        XmLogger.syncLog("pay", "done", "{\"orderId\":\"7\"}");
        for (int i = 0; i < 50 && got.size() < 2; i++) Thread.sleep(100);
        System.out.println("GOT " + got);
        System.out.println("FILES " + java.util.Arrays.toString(new File(h.getFileDir()).list()));
        List<WorkInfo> infos = WorkManager.getInstance().getWorkInfosByTag("xmlog_upload").get();
        System.out.println("WORK " + infos);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Thread.sleep(1000);
        System.out.println("WORK " + WorkManager.getInstance().getWorkInfosByTag("xmlog_upload").get());
        System.out.println("FILES " + java.util.Arrays.toString(new File(h.getFileDir()).list()) + " tmp " + java.util.Arrays.toString(new File(h.getFileDir().replace("xlog_", "tmp_xlog_")).list()));
        server.stop(0);
    }
}
