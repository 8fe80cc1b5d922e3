package com.ximalaya.ting.android.aliyun.fragment.web;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.activity.WebActivityNew;
import com.ximalaya.ting.android.aliyun.webbridge.WebJsBridge;
import com.ximalaya.ting.android.huawei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ximalaya.ting.android.aliyun.AppTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
public class WebPagesTest {

    @Test
    public void webActivityLoadsTheUrlWithTitleBarAndButtons() {
        MainActivity activity = AppTestSupport.launchAgreed();
        activity.startActivity(new Intent(activity, WebActivityNew.class).putExtra("ExtraUrl", "http://127.0.0.1/page"));
        idle(300);
        assertTrue(AppTestSupport.top() instanceof WebActivityNew);
        WebView webView = (WebView) AppTestSupport.top().findViewById(R.id.web_view);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://127.0.0.1/page?app=tingcar&version="));
        assertNotNull(find("btn_back"));
        assertNotNull(find("btn_refresh"));
        tap("关闭");
        assertSame(activity, AppTestSupport.top());
    }

    @Test
    public void openh5AndBlankTargetOpenNewPagesAndTheBridgeShowsADialogAndCloses() {
        MainActivity activity = AppTestSupport.launchAgreed();
        activity.showFragment(WebViewFragment.newInstance("http://127.0.0.1/first"));
        idle(300);
        WebViewFragment first = (WebViewFragment) activity.getFullFragment().getTopFragment();
        ShadowWebView web = shadowOf(first.getWebView());

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(first.getWebView(), "itingbp://openh5?url=http://127.0.0.1/second"));
        idle(300);
        WebViewFragment second = (WebViewFragment) activity.getFullFragment().getTopFragment();
        assertNotSame(first, second);
        assertTrue(shadowOf(second.getWebView()).getLastLoadedUrl().startsWith("http://127.0.0.1/second"));

        WebJsBridge bridge = (WebJsBridge) shadowOf(second.getWebView()).getJavascriptInterface("android");
        bridge.showDialog("提示", new String[]{"第一行", "第二行"});
        idle(300);
        assertTrue(texts().containsAll(java.util.Arrays.asList("提示", "第一行", "第二行")));
        tap("关闭");
        bridge.close();
        idle(300);
        assertSame(first, activity.getFullFragment().getTopFragment());

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(first.getWebView(), "http://127.0.0.1/third?target=_blank"));
        idle(300);
        assertEquals("http://127.0.0.1/third?target=_blank",
                shadowOf(((WebViewFragment) activity.getFullFragment().getTopFragment()).getWebView()).getLastLoadedUrl().split("&app=")[0]);
    }
}
