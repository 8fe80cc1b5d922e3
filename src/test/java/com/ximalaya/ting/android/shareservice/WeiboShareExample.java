package com.ximalaya.ting.android.shareservice;

import static com.ximalaya.ting.android.shareservice.ShareTestSupport.runShareScreen;
import static com.ximalaya.ting.android.shareservice.ShareTestSupport.webPage;

import android.app.Activity;
import android.app.Application;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Weibo share's example, outside the test run (Surefire's includes do not match it): shares a
 * web page through SinaWBShareType with the title, text and URL of the share.title, share.text and
 * share.url settings, then prints what the Weibo SDK stand-in received and the reported result.
 * mvn -B -q -Prun-share process-test-classes -Dshare.title=… -Dshare.text=… -Dshare.url=…
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeiboShareExample {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(WeiboShareExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @Test
    public void shareAWebPage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShareTestSupport.Reported reported = new ShareTestSupport.Reported();
        new SinaWBShareType().doShareAction(from, webPage(System.getProperty("share.title"),
                System.getProperty("share.text"), System.getProperty("share.url")), reported);
        runShareScreen(from);

        WeiboMultiMessage message = WbShareHandler.lastMessage();
        System.out.println("Weibo stand-in received:");
        System.out.println("  text: \"" + message.textObject.text + "\"");
        System.out.println("  web page: title \"" + message.mediaObject.title + "\", url " + message.mediaObject.actionUrl);
        System.out.println("result: " + reported.result);
    }
}
