/*
 * Starts a collector on a free port for each test and points xmlog.base_url at it. It then sets up
 * CommonRequest, WorkManager, Global and XmLogger the way the app does. Logged lines land in files
 * under the upload handler's directory. Filling a file until the next one starts makes the upload
 * handler send the full file, and the sync handler sends each syncLog line right away. Refused
 * files stay on disk and the handler's failCount rises; after lastUploadTime is back-dated, the
 * next full file carries them. tearDown destroys the logger before the collector stops.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import stubs.server.CollectorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The log library as ALiYunApplication.initXmLogger starts it, against the collector started
 * in-process: lines go to files, full files and real-time lines are uploaded, refused files stay
 * and go later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUploadTest {
    private CollectorServer collector;
    private LogUploadHandler uploadHandler;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; the URL is read back from the running collector.
        collector = CollectorServer.start(0);
        System.setProperty("xmlog.base_url", collector.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        CommonRequest.getInstanse().init(app, "secret");

        // initXmLogger (the version is the manifest's)
        try {
            // getInstance throws IllegalStateException when WorkManager has not been initialized;
            // initialize is only called in that case.
            WorkManager.getInstance();
        } catch (IllegalStateException e) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        Global global = Global.getGlobal();
        // These Global values reach the collector's globals, where the first test checks channel,
        // appId and deviceType.
        global.setAppId(1);
        global.setDeviceId(CommonRequest.getInstanse().getDeviceId());
        global.setUid(AccessTokenManager.getInstanse().getUid());
        global.setVersion("1.0");
        global.setChannel("huawei");
        global.setDeviceType("红米 Note 4");
        // provideGlobal returns the shared Global on each call, so values set on it after init are
        // still seen.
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
        // With encryption off the files hold plain text, which lets logFilesText search them for a
        // logged JSON value.
        XmLogger.init(app,
                new XmLogConfig.Builder()
                        .setSyncEnable(true)
                        .setWritFileEnable(true)
                        .setEncryptEnable(false)
                        .setUploadHandler(uploadHandler = new LogUploadHandler(app, uploadConfigProvider))
                        .setUploadSyncLogHandler(new LogUploader(app, uploadConfigProvider))
                        .build()
        );
    }

    @After
    public void tearDown() {
        XmLogger.destroy();
        System.clearProperty("xmlog.base_url");
        collector.stop();
    }

    @Test
    public void linesGoToFilesAndFullFilesReachCollector() throws Exception {
        XmLogger.log(XmLogger.Builder.buildLog("play", "start").put("trackId", "42"));
        // Each file line has the form type=...&&subType=...&&sId=<session>&&logStr=<JSON>, ending
        // in a newline, and it is in the file as soon as log returns.
        assertTrue(logFilesText().contains("type=play&&subType=start&&sId=" + XmLogger.getSessionId() + "&&logStr={\"trackId\":\"42\"}\n"));
        // the periodic upload job is waiting for its constraints
        assertTrue(WorkManager.getInstance().getWorkInfosByTag("xmlog_upload").get().stream()
                .anyMatch(info -> info.getState() == WorkInfo.State.ENQUEUED));

        // Filling the file makes the file holding trackId 42 full, so it becomes due for upload.
        fillLogFile("a");

        waitFor(() -> collector.logLines().stream().anyMatch(line -> line.contains("\"trackId\":\"42\"")));
        assertEquals("huawei", collector.logGlobals().get(0).get("channel").getAsString());
        assertEquals(1, collector.logGlobals().get(0).get("appId").getAsInt());
        assertEquals("红米 Note 4", collector.logGlobals().get(0).get("deviceType").getAsString());
        // the collector named the file as kept, so it is deleted
        waitFor(() -> !logFilesText().contains("\"trackId\":\"42\""));
    }

    @Test
    public void syncLineReachesCollector() {
        XmLogger.syncLog("pay", "done", "{\"orderId\":\"7\"}");

        waitFor(() -> collector.syncLogLines().stream()
                .anyMatch(line -> line.contains("&&type=pay&&subType=done&&") && line.endsWith("logStr={\"orderId\":\"7\"}")));
        assertEquals("huawei", collector.logGlobals().get(0).get("channel").getAsString());
    }

    @Test
    public void refusedFileStaysAndIsUploadedLater() throws Exception {
        collector.setRefusing(true);
        XmLogger.log(XmLogger.Builder.buildLog("play", "start").put("trackId", "43"));
        fillLogFile("a");
        // The refused upload counts once, and the file with trackId 43 is still on disk.
        waitFor(() -> uploadHandler.failCount == 1);
        assertTrue(logFilesText().contains("\"trackId\":\"43\""));
        assertFalse(collector.logLines().stream().anyMatch(line -> line.contains("\"trackId\":\"43\"")));

        // past the wait after a failure, the next full file takes the refused one along
        collector.setRefusing(false);
        // Moving the last upload time back an hour puts it past the wait after a failure without
        // any sleeping.
        uploadHandler.lastUploadTime -= TimeUnit.HOURS.toMillis(1);
        fillLogFile("b");

        waitFor(() -> collector.logLines().stream().anyMatch(line -> line.contains("\"trackId\":\"43\"")));
        waitFor(() -> !logFilesText().contains("\"trackId\":\"43\""));
    }

    /** Logs lines (about 1 KB each) until the current file is full and the next one is started */
    private static void fillLogFile(String tag) throws InterruptedException {
        // 1000 'x' characters; across 60 lines that is about 60 KB, and tag + i keeps each run's
        // lines distinct (a0..a59, b0..b59).
        String pad = new String(new char[1000]).replace('\0', 'x');
        for (int i = 0; i < 60; i++) {
            XmLogger.log(XmLogger.Builder.buildLog("test", "fill").put("i", tag + i).put("pad", pad));
            // distinct modification times, so the newest file is told apart
            Thread.sleep(2);
        }
    }

    private String logFilesText() {
        StringBuilder text = new StringBuilder();
        // listFiles is null when the directory is missing, which gives empty text, and a file
        // deleted mid-read is skipped.
        File[] files = new File(uploadHandler.getFileDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    // deleted while listing
                }
            }
        }
        return text.toString();
    }

    /**
     * Polls every 50 ms for up to 10 s and never idles the main looper, so it only suits work done
     * on other threads.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
