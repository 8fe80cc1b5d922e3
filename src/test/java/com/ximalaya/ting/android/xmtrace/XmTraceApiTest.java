/*
 * Starts tracing the way the app does and sends the events its screens send, against a per-test
 * collector whose URL goes in xmtrace.base_url. With debug upload on, events show up at once in
 * the collector's debug events. With it off, leaving the app uploads the stored batch and the
 * globals built from the config. When the collector refuses an upload, the trace switch turns off
 * and the events stay in TraceDatabase. Once the pause window is set to 0 and refusals stop, the
 * next event's upload carries them.
 */
package com.ximalaya.ting.android.xmtrace;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.xmtrace.database.TraceDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.server.CollectorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tracing as the app starts it (ALiYunApplication.initTrace) and as its screens send events, against
 * the collector started in-process. XmTraceApi is a process-wide singleton that starts once, so the
 * whole run is one test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmTraceApiTest {
    private CollectorServer collector;

    @Before
    public void setUp() throws Exception {
        collector = CollectorServer.start(0);
        System.setProperty("xmtrace.base_url", collector.getBaseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("xmtrace.base_url");
        collector.stop();
    }

    @Test
    public void screenEventsReachCollectorAndRefusedUploadsAreKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommonRequest.getInstanse().init(app, "secret");
        collector.setPushSize(2);

        // initTrace
        String deviceToken = UUID.nameUUIDFromBytes(CommonRequest.getInstanse().getDeviceId().getBytes("utf-8")).toString();
        long userId = 0;
        // A uid that is missing or not numeric leaves userId at 0, and the check on the globals'
        // uid uses the same value.
        try {
            userId = Long.parseLong(AccessTokenManager.getInstanse().getUid());
        } catch (Exception e) {
        }
        // The app key and channel come back from the collector as the globals' appId and channel.
        TraceConfig traceConfig = new TraceConfig.Builder(app, new TraceConfig.DefaultCallback()).setTraceName(deviceToken).setAppKey("YOUR_TRACE_APP_KEY").setDebug(ConstantsOpenSdk.isDebug).setTimeout(userId)
                .setExtra("huawei").setMode(0).setServiceType(2).build();
        XmTraceApi.getInstance().start(app, traceConfig);
        XmTraceApi.getInstance().setUploadDebug(true);

        // the version check names config 1, which is downloaded, decrypted and cached
        waitFor(() -> !traceConfig.isConfigMissing());
        assertTrue(new File(TraceConfig.cacheDir, traceConfig.getConfigFileName()).exists());

        // as CategoryContentFragment sends them (page shown, drawer opened)
        new XmTraceApi.TraceEventBuilder().pageView(30805, "categoryMore")
                .putParam("categoryName", "Music").putParam("currPage", "categoryMore").send();
        new XmTraceApi.TraceEventBuilder().click(30807)
                .putParam("categoryName", "Music").putParam("currPage", "categoryMore")
                .putParam("item", "展开").send();
        // With debug upload on, the click reaches debugEvents with no batch being triggered.
        waitFor(() -> find(collector.debugEvents(), 30807, "item", "展开") != null);

        // leaving the app uploads the stored events (debug upload off: a single upload still queued, such as the
        // background event's, holds the batch back)
        XmTraceApi.getInstance().setUploadDebug(false);
        // The activity is started, paused and stopped, and none is shown after it, so the app
        // counts as left.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        waitFor(() -> find(collector.events(), 30807, "item", "展开") != null);
        // The page view sent before the click is in the same uploaded batch.
        JsonObject view = find(collector.events(), 30805, "categoryName", "Music");
        assertNotNull(view);
        assertEquals("pageview", view.get("serviceId").getAsString());
        assertEquals("categoryMore", view.getAsJsonObject("props").get("currPage").getAsString());
        assertEquals("click", find(collector.events(), 30807, "categoryName", "Music").get("serviceId").getAsString());
        JsonObject global = collector.globals().get(0);
        assertEquals(deviceToken, global.get("deviceId").getAsString());
        assertEquals("YOUR_TRACE_APP_KEY", global.get("appId").getAsString());
        assertEquals("huawei", global.get("channel").getAsString());
        assertEquals(userId, global.get("uid").getAsLong());

        // as CategoryListFragment sends them; a server error keeps them in the database
        collector.setRefusing(true);
        new XmTraceApi.TraceEventBuilder().click(30824).putParam("categoryName", "News").putParam("currPage", "category").send();
        new XmTraceApi.TraceEventBuilder().click(30824).putParam("categoryName", "Kids").putParam("currPage", "category").send();
        // The refusal both counts at the collector and turns the trace switch off.
        waitFor(() -> collector.refusedUploads() > 0 && !TraceSwitch.getInstance().isEnabled());
        // Both refused clicks stay in the database; News is never seen among the received events.
        waitFor(() -> TraceDatabase.getInstance(app).queryContents(10).toString().contains("Kids"));
        assertTrue(TraceDatabase.getInstance(app).queryContents(10).toString().contains("News"));
        assertNull(find(collector.events(), 30824, "categoryName", "News"));

        // the next upload, once the pause after a failure is over, carries them
        collector.setRefusing(false);
        // With no window, the pause after the failure is already over when the next event is sent.
        TraceSwitch.getInstance().setWindowMs(0);
        new XmTraceApi.TraceEventBuilder().click(30824).putParam("categoryName", "Audio").putParam("currPage", "category").send();
        waitFor(() -> find(collector.events(), 30824, "categoryName", "Kids") != null);
        assertNotNull(find(collector.events(), 30824, "categoryName", "News"));
        // Once the batch has been accepted, its rows leave the database.
        waitFor(() -> !TraceDatabase.getInstance(app).queryContents(10).toString().contains("Kids"));
    }

    /**
     * Returns the first event with this metaId whose props hold key with exactly this value;
     * events with no props are skipped.
     */
    private static JsonObject find(List<JsonObject> events, int metaId, String key, String value) {
        for (JsonObject event : events) {
            JsonObject props = event.getAsJsonObject("props");
            if (event.get("metaId").getAsInt() == metaId && props != null && props.has(key)
                    && value.equals(props.get(key).getAsString())) {
                return event;
            }
        }
        return null;
    }

    /** Runs the main looper (AsyncTask results, posted downloads) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 15 s deadline; each round runs the main looper before sleeping 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
