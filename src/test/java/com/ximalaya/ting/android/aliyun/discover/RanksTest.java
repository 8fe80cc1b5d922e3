/*
 * Tests the ranks tab. rows returns the list of the rank detail on top, and clickRow waits for a
 * row to load and appear, clicks it and returns its item. The test opens the hot rank and clicks
 * its first album, which opens the album page. It also opens the paid rank, then scrolls to the
 * track rank. There it clicks the second track, accepts the traffic prompt, and expects that track
 * to be the player's current sound.
 */
package com.ximalaya.ting.android.aliyun.discover;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.top;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.framework.view.ViewPagerInScroll;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ximalaya.ting.android.aliyun.AppTestRunner;

@RunWith(AppTestRunner.class)
public class RanksTest {

    /** The rows of the rank detail on top. */
    private static ListView rows(MainActivity activity) {
        // Fails early if the detail page is not on top, rather than reading some other fragment's
        // list.
        assertTrue(top(activity) instanceof RankDetailFragment);
        return ((RefreshLoadMoreListView) top(activity).getView().findViewById(R.id.listview)).getRefreshableView();
    }

    /** Clicks the row once it has arrived and shows (the loading footer is a row of the list from the start). */
    private static Object clickRow(ListView list, int index) {
        // Adapter positions count header rows first, so item index 0 is at position
        // getHeaderViewsCount().
        int position = list.getHeaderViewsCount() + index;
        // The footer is a row from the start, so getCount alone would count it too. The row must
        // also be a laid-out child, looked up by its offset from the first visible position.
        assertTrue(waitFor(() -> position < list.getCount() - list.getFooterViewsCount()
                && list.getChildAt(position - list.getFirstVisiblePosition()) != null, 15000));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(300);
        // Returns the row's data item, which callers cast to Album or Track.
        return list.getItemAtPosition(position);
    }

    @Test
    public void freeAndPaidRanksOpenTheirDetailWhereAlbumsOpenAndTracksPlay() {
        MainActivity activity = AppTestSupport.launchAgreed();
        assertTrue(waitFor(() -> find("活动") != null, 15000));
        tap("排行");
        assertTrue(waitFor(() -> find("节目榜单") != null, 15000));
        View ranks = find("节目榜单");
        while (!(ranks instanceof ListView)) {
            ranks = (View) ranks.getParent();
        }
        // the banner header over the ranks shows the rank banners
        ViewPagerInScroll banners = (ViewPagerInScroll) ranks.findViewById(R.id.pager);
        // Waits until the banner pager is laid out and has at least one page.
        assertTrue(waitFor(() -> banners.isShown() && banners.getHeight() > 0 && banners.getAdapter() != null && banners.getAdapter().getCount() > 0, 15000));
        ((ListView) ranks).setSelection(((ListView) ranks).getHeaderViewsCount());
        assertTrue(waitFor(() -> find("热播榜") != null && find("精品畅销榜") != null, 15000));

        tap("热播榜");
        Album album = (Album) clickRow(rows(activity), 0);
        assertTrue(top(activity) instanceof AlbumDetailFragment);
        activity.onBackPressed();
        idle(300);
        // under its title each album shows its intro
        assertNotNull(find(album.getAlbumIntro()));
        activity.onBackPressed();
        idle(300);

        tap("精品畅销榜");
        // Either album counts, since only one of them needs to be on screen.
        assertTrue(waitFor(() -> find("给孩子的科学启蒙课") != null || find("高效沟通二十讲") != null, 15000));
        activity.onBackPressed();
        idle(300);

        ((ListView) ranks).setSelection(((ListView) ranks).getCount() - 1);
        idle(300);
        tap("热门声音榜");
        // Index 1 picks the second track of the rank.
        Track track = (Track) clickRow(rows(activity), 1);
        // on mobile data the app asks first
        assertTrue(waitFor(() -> find("继续播放") != null, 15000));
        tap("继续播放");
        assertTrue(waitFor(() -> {
            PlayableModel sound = XmPlayerManager.getInstance(activity).getCurrSound();
            return sound != null && sound.getDataId() == track.getDataId();
        }, 5000));
        // Checks with equals that the current sound is the clicked track itself, beyond a matching
        // id.
        assertEquals(track, XmPlayerManager.getInstance(activity).getCurrSound());
    }
}
