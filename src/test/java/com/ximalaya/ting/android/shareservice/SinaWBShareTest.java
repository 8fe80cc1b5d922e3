/*
 * Shares a web page through SinaWBShareType from an activity that Robolectric has started, then
 * runs the share screen it launched and checks two things: the WeiboMultiMessage that
 * WbShareHandler last received and the text the result callback reported. The second test shows
 * that a finishing activity is refused before any screen starts.
 */
package com.ximalaya.ting.android.shareservice;

import static com.ximalaya.ting.android.shareservice.ShareTestSupport.runShareScreen;
import static com.ximalaya.ting.android.shareservice.ShareTestSupport.webPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SinaWBShareTest {

    @Test
    public void aWebPageReachesWeiboWithoutTheTitleInItsText() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShareTestSupport.Reported reported = new ShareTestSupport.Reported();

        new SinaWBShareType().doShareAction(from, webPage("晚安故事", "晚安故事：今晚听什么", "http://share.example/album/7"), reported);
        runShareScreen(from);

        WeiboMultiMessage message = WbShareHandler.lastMessage();
        // The text starts with the title, and the title is cut from the front, leaving only what
        // follows it.
        assertEquals("：今晚听什么", message.textObject.text);
        assertEquals("http://share.example/album/7", message.mediaObject.actionUrl);
        assertEquals("success", reported.result);
    }

    @Test
    public void aFinishingActivityIsReportedAsInvalid() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is finishing before the share, which is the case this test refuses.
        from.finish();
        ShareTestSupport.Reported reported = new ShareTestSupport.Reported();

        new SinaWBShareType().doShareAction(from, webPage("晚安故事", "晚安故事：今晚听什么", "http://share.example/album/7"), reported);

        // Error code 6 is reported, and getNextStartedActivity being null shows no share screen
        // was launched.
        assertEquals("failure 6 无效的参数！", reported.result);
        assertNull(shadowOf(from).getNextStartedActivity());
    }
}
