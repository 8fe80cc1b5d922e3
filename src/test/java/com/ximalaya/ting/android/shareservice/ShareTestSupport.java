package com.ximalaya.ting.android.shareservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * A Weibo share as a caller makes it: the content, the share screen SinaWBShareType starts, and
 * what the result callback reports.
 */
final class ShareTestSupport {

    private ShareTestSupport() {
    }

    /** A web page share; ShareContent has no setters, so its fields are set directly. */
    static ShareContent.WebShareContent webPage(String title, String text, String url) throws ReflectiveOperationException {
        ShareContent.WebShareContent content = new ShareContent.WebShareContent();
        set(ShareContent.class, content, "title", title);
        set(ShareContent.class, content, "text", text);
        set(ShareContent.WebShareContent.class, content, "url", url);
        return content;
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Starts the share screen the given activity asked for, then hands it the Weibo SDK's answer,
     * the new intent the SDK sends back to it.
     */
    static void runShareScreen(Activity from) {
        ActivityController<SinaWBShareActivity> screen =
                Robolectric.buildActivity(SinaWBShareActivity.class, shadowOf(from).getNextStartedActivity()).create();
        screen.newIntent(shadowOf(screen.get()).getNextStartedActivity());
    }

    /** What the callback reported: "success", or "failure", the code and the text. */
    static final class Reported implements IShareResultCallBack {
        String result;

        @Override
        public void onShareSuccess() {
            result = "success";
        }

        @Override
        public void onShareFail(ShareFailMsg failMsg) {
            result = "failure " + failMsg.getErrorCode() + " " + failMsg.getErrorMsg();
        }
    }
}
