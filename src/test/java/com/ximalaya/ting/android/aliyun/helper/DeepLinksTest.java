/*
 * Feeds itingbp deep links to the main activity as VIEW intents and checks where each one lands.
 * Page links are checked at the top of the full-screen fragment stack, track links by the player's
 * current sound, and web and purchase links by the top activity. open returns the top fragment
 * after a fixed idle, so each assertion reads the state its own link produced. The activity field
 * is set at the start of the test, before open or playing reads it.
 */
package com.ximalaya.ting.android.aliyun.helper;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ximalaya.ting.android.aliyun.AppTestRunner;
import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.activity.PayConfirmActivity;
import com.ximalaya.ting.android.aliyun.activity.WebActivityNew;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.category.fragment.CategoryContentFragment;
import com.ximalaya.ting.android.aliyun.discover.ListenDetailFragment;
import com.ximalaya.ting.android.aliyun.discover.RankDetailFragment;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(AppTestRunner.class)
public class DeepLinksTest {
    private MainActivity activity;

    private Fragment open(String uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri), activity, MainActivity.class));
        // A fixed 500 ms idle is used rather than a condition; the returned fragment is whatever
        // is on top at that moment.
        idle(500);
        return activity.getFullFragment().getTopFragment();
    }

    private long playing() {
        PlayableModel sound = XmPlayerManager.getInstance(activity).getCurrSound();
        // -1 when no sound is current, so waitFor keeps polling instead of dereferencing null.
        return sound == null ? -1 : sound.getDataId();
    }

    @Test
    public void eachPathOpensItsScreenOrPlays() {
        activity = AppTestSupport.launchAgreed();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported before any track link is opened.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Fragment start = activity.getFullFragment().getTopFragment();
        // An unknown path changes nothing: the same fragment stays on top and no other activity
        // starts.
        assertSame(start, open("itingbp://ximalaya/open/unknown?id=1001"));
        assertSame(activity, AppTestSupport.top());

        assertTrue(open("itingbp://ximalaya/open/album?id=1001") instanceof AlbumDetailFragment);
        // Query values are percent-encoded UTF-8, as they travel inside the URI.
        assertTrue(open("itingbp://ximalaya/open/category?id=3&name=%E6%9C%89%E5%A3%B0%E4%B9%A6") instanceof CategoryContentFragment);
        assertTrue(open("itingbp://ximalaya/open/rank?key=hot_albums&title=%E7%83%AD%E6%92%AD%E6%A6%9C&type=album") instanceof RankDetailFragment);
        assertTrue(open("itingbp://ximalaya/open/listenDetail?id=601&type=1&title=x") instanceof ListenDetailFragment);
        assertTrue(open("itingbp://ximalaya/open/treasures") instanceof CategoryContentFragment);
        // The other path chooses by type: 0 opens an album page here, and 1 plays a track below.
        assertTrue(open("itingbp://ximalaya/other?type=0&id=1002") instanceof AlbumDetailFragment);

        open("itingbp://ximalaya/open/track?id=100001");
        // Playback starts asynchronously, so the current sound is polled for up to 15 s.
        assertTrue(waitFor(() -> playing() == 100001, 15000));
        open("itingbp://ximalaya/other?type=1&id=100026");
        assertTrue(waitFor(() -> playing() == 100026, 15000));

        // The url parameter is percent-encoded, and the web activity receives it decoded in
        // ExtraUrl.
        open("itingbp://ximalaya/open/h5?url=http%3A%2F%2F127.0.0.1%2Fh5");
        assertTrue(AppTestSupport.top() instanceof WebActivityNew);
        assertEquals("http://127.0.0.1/h5", AppTestSupport.top().getIntent().getStringExtra("ExtraUrl"));
        // The web activity is finished so that the main activity is on top again before the
        // purchase link.
        AppTestSupport.top().finish();
        idle(300);

        open("itingbp://ximalaya/buy/album?id=1010&title=x");
        // The confirmation screen appears only after asynchronous work, so it is polled for rather
        // than checked at once.
        assertTrue(waitFor(() -> AppTestSupport.top() instanceof PayConfirmActivity, 15000));
    }
}
