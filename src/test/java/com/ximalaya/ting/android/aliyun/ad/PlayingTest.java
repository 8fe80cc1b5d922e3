package com.ximalaya.ting.android.aliyun.ad;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.click;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.texts;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ximalaya.ting.android.aliyun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * Playing: a track tapped on an album page plays in the player screen (play/pause, seek,
 * times, previous/next), its play list turns round and plays a tapped row, related albums open, and
 * the play bar follows and drives the player. Paid tracks not bought stay locked.
 */
@RunWith(AppTestRunner.class)
public class PlayingTest {

    /** The phone is on Wi-Fi, so playing asks no traffic question. */
    private static void onWifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void open(MainActivity activity, String uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri), activity, MainActivity.class));
        idle(500);
    }

    /** Opens the album page and taps the track row: the player opens and plays it. */
    private static PlayerFragment play(MainActivity activity, long albumId, String title) {
        open(activity, "itingbp://ximalaya/open/album?id=" + albumId);
        assertTrue(String.valueOf(texts()), waitFor(() -> find(title) != null, 15000));
        tap(title);
        assertTrue(waitFor(() -> title.equals(currentTitle(activity)), 15000));
        return (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_play);
    }

    private static String currentTitle(MainActivity activity) {
        Object sound = XmPlayerManager.getInstance(activity).getCurrSound();
        return sound instanceof Track ? ((Track) sound).getTrackTitle() : null;
    }

    /** A tap, then more than the click throttle's interval on the clock, so the next tap counts. */
    private static void press(View view) {
        click(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idle(100);
    }

    private static int screenY(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }

    private static String text(Fragment fragment, int id) {
        return String.valueOf(((TextView) fragment.getView().findViewById(id)).getText());
    }

    private static <T extends Fragment> T page(PlayerFragment player, int position, Class<T> type) {
        ((ViewPager) player.getView().findViewById(R.id.pager)).setCurrentItem(position, false);
        idle(500);
        for (Fragment fragment : player.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row of a list page showing exactly this text, scrolled to when it is a track off screen. */
    private static View row(Fragment fragment, String text) {
        View found = findText(fragment.getView(), text);
        ListView list = ((RefreshLoadMoreListView) fragment.getView().findViewById(R.id.listview)).getRefreshableView();
        for (int i = 0; found == null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Track && text.equals(((Track) item).getTrackTitle())) {
                list.setSelection(i);
                idle(200);
                found = findText(fragment.getView(), text);
            }
        }
        return found;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void playerPlayListRelatedAlbumsAndPlayBarDriveThePlayer() {
        MainActivity activity = AppTestSupport.launchAgreed();
        onWifi();
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        PlayerFragment screen = play(activity, 1001, "雾港疑案 第1集");
        assertTrue(screen.isVisible());
        assertTrue(waitFor(player::isPlaying, 15000));
        assertEquals("雾港疑案 第1集", text(screen, R.id.sound_title));

        // pause and play again; the times follow the playing position
        press(screen.getView().findViewById(R.id.play_pause_a));
        assertFalse(player.isPlaying());
        press(screen.getView().findViewById(R.id.play_pause_a));
        assertTrue(waitFor(player::isPlaying, 15000));
        idle(1200);
        assertEquals("01:00", text(screen, R.id.total_time));
        assertNotEquals("00:00", text(screen, R.id.played_time));

        // seek by the bar to just before the end: the track completes, the played time shows its
        // whole length (60 s) until the next track, which plays on, reports progress
        SeekBar seekBar = (SeekBar) screen.getView().findViewById(R.id.seekbar);
        assertTrue(seekBar.isEnabled());
        seekBar.setProgress(59000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertTrue(waitFor(() -> player.getPlayCurrPositon() >= 59000 || !"雾港疑案 第1集".equals(currentTitle(activity)), 1000));
        assertTrue(waitFor(() -> "雾港疑案 第2集".equals(currentTitle(activity)), 15000));
        assertEquals("01:00", text(screen, R.id.played_time));

        press(screen.getView().findViewById(R.id.btn_next));
        assertTrue(waitFor(() -> "雾港疑案 第3集".equals(text(screen, R.id.sound_title)), 15000));
        press(screen.getView().findViewById(R.id.btn_pre));
        assertTrue(waitFor(() -> "雾港疑案 第2集".equals(text(screen, R.id.sound_title)), 15000));

        // the play list: sorting turns the player's list round; a tapped row plays
        PlayListFragment list = page(screen, 0, PlayListFragment.class);
        Track first = player.getPlayList().get(0);
        press(list.getView().findViewById(R.id.tv_sort));
        assertTrue(player.getPlayListOrder());
        assertEquals(first, player.getPlayList().get(player.getPlayListSize() - 1));
        String picked = player.getPlayList().get(1).getTrackTitle();
        press(row(list, picked));
        assertTrue(waitFor(() -> picked.equals(currentTitle(activity)) && player.isPlaying(), 15000));

        // related albums: the own album, then the server's related ones; one opens its page
        RelativeAlbumFragment related = page(screen, 2, RelativeAlbumFragment.class);
        assertTrue(waitFor(() -> row(related, "推荐专辑") != null, 15000));
        ListView rows = ((RefreshLoadMoreListView) related.getView().findViewById(R.id.listview)).getRefreshableView();
        Album other = (Album) rows.getAdapter().getItem(rows.getHeaderViewsCount() + 3);
        assertNotEquals(1001, other.getId());
        press(row(related, other.getAlbumTitle()));
        assertTrue(waitFor(() -> !screen.isVisible() && texts().contains("共" + other.getIncludeTrackCount() + "集")
                && texts().contains(other.getAlbumTitle()), 3000));

        // the play bar shows the playing track, toggles play/pause and plays the next one
        Fragment bar = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_playbar);
        // the bar sits under the page area, and the open album page's title bar (返回, 分享) is clear of it
        View pages = activity.findViewById(R.id.fragment_full);
        View titleBar = (View) AppTestSupport.top(activity).getView().findViewById(R.id.btn_share).getParent();
        assertTrue(screenY(bar.getView()) >= screenY(pages) + pages.getHeight()
                && screenY(titleBar) + titleBar.getHeight() <= screenY(bar.getView()));
        assertEquals(picked, text(bar, R.id.title_tv));
        assertEquals("雾港疑案", text(bar, R.id.desc_tv));
        press(bar.getView().findViewById(R.id.play_pause_b));
        assertFalse(player.isPlaying());
        press(bar.getView().findViewById(R.id.play_pause_b));
        assertTrue(waitFor(player::isPlaying, 15000));
        String next = player.getPlayList().get(player.getCurrentIndex() + 1).getTrackTitle();
        press(bar.getView().findViewById(R.id.btn_next));
        assertTrue(waitFor(() -> next.equals(text(bar, R.id.title_tv)) && player.isPlaying(), 15000));
    }

    @Test
    public void paidTrackNotBoughtPlaysItsSampleOnlyAndOneWithoutSampleIsRefused() throws Exception {
        // test-side data: the album's last track loses its sample, so nothing of it may play
        AppTestSupport.startServers();
        Field field = AppTestSupport.content().getClass().getDeclaredField("trackById");
        field.setAccessible(true);
        JsonObject noSample = ((Map<Long, JsonObject>) field.get(AppTestSupport.content())).get(100085L);
        try {
            noSample.remove("sampleDuration");
            MainActivity activity = AppTestSupport.launchAgreed();
            onWifi();
            XmPlayerManager player = XmPlayerManager.getInstance(activity);
            PlayerFragment screen = play(activity, 1011, "高效沟通二十讲 第1集");
            PlayListFragment list = page(screen, 0, PlayListFragment.class);
            press(row(list, "高效沟通二十讲 第3集"));
            assertTrue(waitFor(() -> "高效沟通二十讲 第3集".equals(currentTitle(activity)), 15000));

            // locked: the purchase icon instead of download, the detail page's purchase prompt
            assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.iv_purchase).getVisibility());
            assertEquals(View.INVISIBLE, screen.getView().findViewById(R.id.btn_to_download).getVisibility());
            PlayerDetailFragment detail = page(screen, 1, PlayerDetailFragment.class);
            assertTrue(waitFor(() -> detail.getView().findViewById(R.id.ll_purchase_prompt).getVisibility() == View.VISIBLE, 15000));
            assertEquals("试听已结束", text(detail, R.id.tv_tip));
            assertEquals("购买专辑后即可收听全部声音", text(detail, R.id.tv_price));

            // the sample (30 s) plays, then playback stops
            assertTrue(waitFor(player::isPlaying, 15000));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            assertFalse(player.isPlaying());

            // a track with no sample is refused from the play list with the code's message
            page(screen, 0, PlayListFragment.class);
            press(row(list, "高效沟通二十讲 第6集"));
            assertEquals("该声音需要购买后才能收听", ShadowToast.getTextOfLatestToast());
            assertEquals("高效沟通二十讲 第3集", currentTitle(activity));
        } finally {
            noSample.addProperty("sampleDuration", 30);
        }
    }
}
