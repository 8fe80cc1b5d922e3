/*
 * Exposes a few methods to JavaScript in the page of a WebViewFragment: logging, showing a titled
 * list dialog, closing the page and stopping parent views from taking touch gestures. Calls that
 * touch the fragment do nothing when it is null.
 */
package com.ximalaya.ting.android.aliyun.webbridge;

import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.ximalaya.ting.android.aliyun.dialog2.TextListDialog;
import com.ximalaya.ting.android.aliyun.fragment.web.WebViewFragment;
import com.ximalaya.ting.android.opensdk.util.Logger;

public class WebJsBridge {
    private static final String TAG = WebJsBridge.class.getSimpleName();
    private WebViewFragment fragment;

    public WebJsBridge(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void test() {
        Logger.i(TAG, "test");
    }

    @JavascriptInterface
    public void showDialog(String title, String[] content) {
        Logger.i(TAG, "showDialog " + title + " " + content);
        if (fragment != null) {
            // The dialog belongs to the fragment, so it goes through the fragment's child fragment
            // manager, with an empty tag.
            TextListDialog.newInstance(title, content).show(fragment.getChildFragmentManager(), "");
        }
    }

    @JavascriptInterface
    public void close() {
        if (fragment != null) {
            fragment.closeWebPage();
        }
    }

    /**
     * disable the tab slide action
     */
    @JavascriptInterface
    public void disableTabSlide(boolean disable) {
        // With true, the fragment's root view and its ancestors stop intercepting touch events, so
        // a swipe stays in the page; false lets them intercept again.
        if (fragment != null && fragment.getView() != null
                && fragment.getView() instanceof ViewGroup) {
            ((ViewGroup) fragment.getView()).requestDisallowInterceptTouchEvent(disable);
        }
    }
}
