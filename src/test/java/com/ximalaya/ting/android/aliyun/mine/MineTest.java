/*
 * Exercises the Mine tab's account, favourites, history and purchased pages by tapping views that
 * AppTestSupport finds by text or id name. showMineTab and signIn form the shared entry path: each
 * test launches the app and reaches the tab, and signIn waits for the signed-in name text. Albums
 * and tracks are set up through deep links sent by open. Each test then checks both the screen and
 * the app-side state behind it: the login state, the collected-album store or the player's current
 * track.
 */
package com.ximalaya.ting.android.aliyun.mine;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.texts;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.AppTestRunner;
import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.account.AccountManager;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.framework.support.AlbumCollectManager;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class MineTest {

    private static void open(MainActivity activity, String uri) {
        // A fixed 500 ms idle follows the intent; callers then wait on their own condition.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri), activity, MainActivity.class));
        idle(500);
    }

    /** Taps the Mine tab; the pager's scroll is run to its end, as frames would (nothing draws here). */
    private static void showMineTab() {
        tap("我的");
        // content is the pager's id name.
        ViewPager pager = (ViewPager) find("content");
        pager.computeScroll();
        pager.computeScroll();
        idle(300);
    }

    private static void signIn() {
        showMineTab();
        // Tapping the login prompt signs in; success is detected when the signed-in name text
        // appears.
        tap("点击登录");
        assertTrue(waitFor(() -> find("本机用户") != null, 15000));
    }

    @Test
    public void signInShowsTheAccountNameAndLogoutInSettingsClearsIt() {
        MainActivity activity = AppTestSupport.launchAgreed();
        signIn();
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertNull(find("点击登录"));

        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap("setting");
        tap("退出登录");
        assertFalse(AccountManager.getInstance().isLoggedIn());
        // Logout leaves the saved name as an empty string, not null.
        assertEquals("", AccountManager.getInstance().getSavedName(activity));
    }

    @Test
    public void favouritesListCollectedAlbumsWithRecommendationsAndUnfavourite() {
        MainActivity activity = AppTestSupport.launchAgreed();
        open(activity, "itingbp://ximalaya/open/album?id=1001");
        // The collect button exists only once the album page has loaded.
        assertTrue(waitFor(() -> find("collect_album") != null, 15000));
        tap("collect_album");
        // Collecting finishes asynchronously, so the store is polled until it holds album 1001.
        assertTrue(waitFor(() -> AlbumCollectManager.getInstance(activity).getAlbumById(1001) != null, 15000));
        activity.onBackPressed();
        idle(300);

        showMineTab();
        tap("我的收藏");
        // Both album titles must appear, together with a line starting with the last-updated text.
        assertTrue(waitFor(() -> find("雾港疑案") != null && find("小熊的森林晚安故事") != null, 15000));
        assertTrue(texts().stream().anyMatch(t -> t.startsWith("最后更新")));

        View row = find("雾港疑案");
        // Climbs from the title to the nearest ancestor holding action_iv, which is that album's
        // row.
        while (row.findViewById(R.id.action_iv) == null) {
            row = (View) row.getParent();
        }
        AppTestSupport.click(row.findViewById(R.id.action_iv));
        idle(300);
        // The first attempt is cancelled, so the album stays listed and collected; the second
        // attempt is confirmed and removes it from both.
        tap("取消");
        idle(300);
        assertNotNull(find("雾港疑案"));
        assertNotNull(AlbumCollectManager.getInstance(activity).getAlbumById(1001));
        AppTestSupport.click(row.findViewById(R.id.action_iv));
        idle(300);
        tap("确定");
        assertTrue(waitFor(() -> find("雾港疑案") == null, 15000));
        assertNull(AlbumCollectManager.getInstance(activity).getAlbumById(1001));
    }

    @Test
    public void historyListsNewestFirstPlaysAgainAndClears() {
        MainActivity activity = AppTestSupport.launchAgreed();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported before either track is played.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        // Tracks 100001 and then 100026 are played, each waited on, so history records them in
        // that order.
        open(activity, "itingbp://ximalaya/open/track?id=100001");
        assertTrue(waitFor(() -> currentTrackId(player) == 100001, 15000));
        open(activity, "itingbp://ximalaya/open/track?id=100026");
        assertTrue(waitFor(() -> currentTrackId(player) == 100026, 15000));
        activity.onBackPressed();
        idle(300);

        showMineTab();
        tap("播放历史");
        assertTrue(waitFor(() -> find("雾港疑案 第1集") != null, 15000));
        List<String> shown = new ArrayList<>();
        // Texts are gathered in view-tree order, which follows row order; the track played last
        // must come before the one played first.
        textsOf(activity.getFullFragment().getTopFragment().getView(), shown);
        int newer = shown.indexOf("长河落日：边塞往事 第1集");
        assertTrue(newer >= 0 && newer < shown.indexOf("雾港疑案 第1集"));

        // Tapping the older entry plays it again, so 100001 becomes current.
        tap("雾港疑案 第1集");
        assertTrue(waitFor(() -> currentTrackId(player) == 100001, 15000));

        activity.onBackPressed();
        idle(300);
        // next_img on the history page clears it once ok_btn confirms, and the empty-history text
        // then shows.
        tap("next_img");
        tap("ok_btn");
        assertTrue(waitFor(() -> find("暂无播放历史") != null, 15000));
    }

    @Test
    public void purchasedAlbumsOfANewAccountAreNone() {
        AppTestSupport.launchAgreed();
        // A freshly signed-in account has bought nothing, so the purchased page shows its empty
        // text.
        signIn();
        tap("已购专辑");
        assertTrue(waitFor(() -> find("暂无已购专辑") != null, 15000));
    }

    /**
     * Collects every TextView's text depth first in child order, including hidden views, unlike
     * findText-style searches that require isShown.
     */
    private static void textsOf(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textsOf(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static long currentTrackId(XmPlayerManager player) {
        PlayableModel model = player.getCurrSound();
        // -1 when nothing is current, so a poll compares a number instead of dereferencing null.
        return model == null ? -1 : model.getDataId();
    }
}
