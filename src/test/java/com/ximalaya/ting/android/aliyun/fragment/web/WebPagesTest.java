/*
 * Checks the in-app web screens through Robolectric's WebView shadow. No page is fetched, so the
 * tests read the last loaded URL, the settings and the reload count from the shadow, and they call
 * the installed WebViewClient and the registered JavaScript interface directly to simulate page
 * events. WebActivityNew is reached by an intent carrying the ExtraUrl extra. WebViewFragment is
 * pushed onto the main activity's full-screen stack, and the top fragment of that stack shows
 * which page is current.
 */
package com.ximalaya.ting.android.aliyun.fragment.web;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ximalaya.ting.android.aliyun.AppTestRunner;
import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.activity.WebActivityNew;
import com.ximalaya.ting.android.aliyun.webbridge.WebJsBridge;
import com.ximalaya.ting.android.huawei.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class WebPagesTest {

    @Test
    public void webActivityLoadsTheUrlWithTitleBarAndButtons() {
        MainActivity activity = AppTestSupport.launchAgreed();
        // ExtraUrl carries the page address; the shadow WebView only records the load.
        activity.startActivity(new Intent(activity, WebActivityNew.class).putExtra("ExtraUrl", "http://127.0.0.1/page"));
        idle(300);
        assertTrue(AppTestSupport.top() instanceof WebActivityNew);
        WebView webView = (WebView) AppTestSupport.top().findViewById(R.id.web_view);
        // The loaded URL gains app and version query parameters, so only its prefix is compared
        // and the version value is left open.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://127.0.0.1/page?app=tingcar&version="));
        // the page reads no local files, and an https page loads no http parts
        assertFalse(webView.getSettings().getAllowFileAccess());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertNotNull(find("btn_back"));
        assertNotNull(find("btn_refresh"));
        // The back text closes the web activity, which leaves the main activity on top.
        tap("返回");
        assertSame(activity, AppTestSupport.top());
    }

    @Test
    public void refreshAndTheErrorViewShowThePageAgainAfterANetworkError() {
        MainActivity activity = AppTestSupport.launchAgreed();
        activity.startActivity(new Intent(activity, WebActivityNew.class).putExtra("ExtraUrl", "http://127.0.0.1/page"));
        idle(300);
        WebView webView = (WebView) AppTestSupport.top().findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A host lookup failure is reported straight to the page's client, as WebView does on a
        // failed load; the page then hides the WebView and shows its retry text.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://127.0.0.1/page");
        idle(300);
        assertEquals(View.GONE, webView.getVisibility());
        tap("btn_refresh");
        // Refresh reloads once, brings the WebView back and hides the error text.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(texts().contains("网络异常，点击重试"));

        // A second error, this time recovered by tapping the error view itself; the reload count
        // reaches 2 because it adds up over the whole test.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://127.0.0.1/page");
        idle(300);
        tap("网络异常，点击重试");
        assertEquals(2, shadowOf(webView).getReloadInvocations());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void blankTargetAndOpenh5OpenNewPagesAndTheBridgeShowsADialogAndCloses() {
        MainActivity activity = AppTestSupport.launchAgreed();
        activity.showFragment(WebViewFragment.newInstance("http://127.0.0.1/first"));
        idle(300);
        WebViewFragment first = (WebViewFragment) activity.getFullFragment().getTopFragment();

        // Returning true means the current page does not load the _blank link itself; a new
        // WebViewFragment is pushed instead. Because the URL already has a query, app is appended
        // after &.
        assertTrue(shadowOf(first.getWebView()).getWebViewClient()
                .shouldOverrideUrlLoading(first.getWebView(), "http://127.0.0.1/second?target=_blank"));
        idle(300);
        WebViewFragment second = (WebViewFragment) activity.getFullFragment().getTopFragment();
        assertNotSame(first, second);
        assertTrue(shadowOf(second.getWebView()).getLastLoadedUrl().startsWith("http://127.0.0.1/second?target=_blank&app=tingcar"));

        // An itingbp openh5 link names the page in its url parameter; a new page is pushed for it,
        // which loads that inner URL with app as its first parameter.
        assertTrue(shadowOf(second.getWebView()).getWebViewClient()
                .shouldOverrideUrlLoading(second.getWebView(), "itingbp://openh5?url=http://127.0.0.1/third"));
        idle(300);
        WebViewFragment third = (WebViewFragment) activity.getFullFragment().getTopFragment();
        assertNotSame(second, third);
        assertTrue(shadowOf(third.getWebView()).getLastLoadedUrl().startsWith("http://127.0.0.1/third?app=tingcar"));

        // The bridge is looked up under the name it is registered with, android, and is called the
        // way page script would call it.
        WebJsBridge bridge = (WebJsBridge) shadowOf(third.getWebView()).getJavascriptInterface("android");
        bridge.showDialog("提示", new String[]{"第一行", "第二行"});
        idle(300);
        assertTrue(texts().containsAll(Arrays.asList("提示", "第一行", "第二行")));
        // The close text dismisses the dialog. bridge.close then leaves the full-screen stack with
        // no top fragment at all, not even the second page.
        tap("关闭");
        assertFalse(texts().contains("第一行"));
        bridge.close();
        idle(300);
        assertNull(activity.getFullFragment().getTopFragment());
    }
}
