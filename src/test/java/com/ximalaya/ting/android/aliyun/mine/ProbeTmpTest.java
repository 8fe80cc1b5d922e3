package com.ximalaya.ting.android.aliyun.mine;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.*;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTmpTest {
    @Test
    public void probe() {
        launchAgreed();
        ViewPager pager = (ViewPager) find("content");
        System.out.println("PROBE before " + pager.getCurrentItem() + " " + pager.getScrollX() + " " + pager.getWidth());
        tap("我的");
        idle(1000);
        System.out.println("PROBE after " + pager.getCurrentItem() + " " + pager.getScrollX() + " " + texts());
    }
}
