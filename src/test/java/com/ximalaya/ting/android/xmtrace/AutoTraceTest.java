package com.ximalaya.ting.android.xmtrace;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.click;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.collector;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ximalaya.ting.android.aliyun.AppTestRunner;
import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Automatic tracing, woven into the app: a tap on a screen's button, a tap on a list row and a dialog shown reach
 * the collector as the events its trace config names for that page and view id (40001, 40002) and that dialog (40003).
 */
@RunWith(AppTestRunner.class)
public class AutoTraceTest {

    /** The event the debug upload sent for this config entry, else null */
    private static JsonObject event(int metaId) {
        for (JsonObject event : collector().debugEvents()) {
            if (event.get("metaId").getAsInt() == metaId) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void tapsOnAButtonAndAListRowAndADialogShownReachTheCollector() {
        MainActivity activity = AppTestSupport.launchAgreed();

        // the main screen's search button: MainTabFragment-fra_main-search
        tap("search");
        assertTrue("no event 40001 in " + collector().debugEvents(), waitFor(() -> event(40001) != null, 15000));
        assertEquals("click", event(40001).get("serviceId").getAsString());
        assertEquals("main", event(40001).getAsJsonObject("props").get("currPage").getAsString());

        // the first row of the search results list
        assertTrue(waitFor(() -> find("雾港疑案") != null, 15000));
        tap("雾港疑案");
        assertTrue(waitFor(() -> find("183万") != null, 15000));
        click(find("183万"));
        assertTrue(waitFor(() -> event(40002) != null, 15000));
        assertEquals("searchResult", event(40002).getAsJsonObject("props").get("currPage").getAsString());
        assertEquals("0", event(40002).getAsJsonObject("props").get("position").getAsString());

        // back to the main screen, where back asks whether to exit
        for (int i = 0; i < 5 && find("确定要退出吗？") == null; i++) {
            activity.onBackPressed();
            idle(300);
        }
        assertTrue(waitFor(() -> event(40003) != null, 15000));
        assertEquals("dialogView", event(40003).get("serviceId").getAsString());
    }
}
