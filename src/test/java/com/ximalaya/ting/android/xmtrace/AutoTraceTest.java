package com.ximalaya.ting.android.xmtrace;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.collector;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoTraceTest {

    @Test
    public void tapsAndDialogsReachTheCollector() {
        MainActivity activity = AppTestSupport.launchAgreed();
        assertTrue(waitFor(() -> find("活动") != null, 5000));
        tap("排行");
        assertTrue(waitFor(() -> find("热播榜") != null, 5000));
        tap("热播榜");
        System.out.println("T1 " + AppTestSupport.texts() + " " + AppTestSupport.top(activity));
        activity.onBackPressed();
        idle(300);
        tap("search");
        System.out.println("T2 " + AppTestSupport.texts() + " " + AppTestSupport.top(activity));
        activity.onBackPressed();
        idle(300);
        activity.onBackPressed();
        idle(1500);
        System.out.println("T3 " + AppTestSupport.texts());
        System.out.println("DEBUG " + collector().debugEvents());
        System.out.println("EVENTS " + collector().events());
    }
}
