package com.ximalaya.ting.android.aliyun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeadProbeTest {
    @Test
    public void a() throws Exception {
        final Thread main = Thread.currentThread();
        Thread sampler = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(700);
                    StackTraceElement[] st = main.getStackTrace();
                    StringBuilder b = new StringBuilder("SAMPLE");
                    for (int i = 0; i < Math.min(st.length, 40); i++) {
                        String s = st[i].toString();
                        if (s.contains("ximalaya") || s.contains("Sleep") || s.contains("sleep") || s.contains("Socket") || s.contains("Inet") || s.contains("bugly") || s.contains("Robolectric.build") || s.contains("setup")) b.append(" | ").append(s);
                    }
                    System.out.println(b);
                }
            } catch (InterruptedException e) { }
        });
        sampler.setDaemon(true);
        sampler.start();
        long t0 = System.currentTimeMillis();
        AppTestSupport.launch();
        long t1 = System.currentTimeMillis();
        System.out.println("PROBE launch " + (t1 - t0));
        AppTestSupport.launchAgreed();
        System.out.println("PROBE agreed " + (System.currentTimeMillis() - t1));
        sampler.interrupt();
    }
}
