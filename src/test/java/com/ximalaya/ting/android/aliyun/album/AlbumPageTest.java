/*
 * Drives the album page end to end in one Robolectric test. A deep link opens album 1001, and the
 * test checks the header. It then loads the second page of tracks, taps the footer row, flips the
 * sort order, visits the intro and related pages, favourites the album and plays a track. The two
 * shown helpers walk the activity's fragments depth-first through their child fragment managers to
 * reach the visible page of a type, and tracks reads the item list of the adapter behind the
 * header wrapper. The steps share one activity and run in order: each back press returns to the
 * album page before the next step starts.
 */
package com.ximalaya.ting.android.aliyun.album;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.ad.PlayerFragment;
import com.ximalaya.ting.android.aliyun.adapter2.TrackAdapter;
import com.ximalaya.ting.android.framework.support.AlbumCollectManager;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ximalaya.ting.android.aliyun.AppTestRunner;

import java.util.List;

/**
 * The album page: header from the server, tracks page by page in both orders, intro,
 * favourite, related albums, and a tapped track plays.
 */
@RunWith(AppTestRunner.class)
public class AlbumPageTest {

    /** The shown page of this type (the full-screen stack and its children). */
    private static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        // Starts at the activity's top-level fragments; returns null when no visible fragment of
        // the type exists anywhere below them.
        return shown(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T shown(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            // A hidden fragment is skipped together with its whole subtree, so a page covered by
            // another full-screen page is not returned.
            if (fragment == null || !fragment.isVisible()) {
                continue;
            }
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            // Searching a visible fragment's children before its later siblings makes the first
            // depth-first match win.
            T child = shown(fragment.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static List<Track> tracks(AlbumDetailFragment page) {
        // RefreshLoadMoreListView wraps the real ListView, and getRefreshableView hands back that
        // inner list.
        ListView list = ((RefreshLoadMoreListView) page.getView().findViewById(R.id.listview)).getRefreshableView();
        // The header and footer rows make the list's adapter a HeaderViewListAdapter, so the
        // TrackAdapter is unwrapped first; the waits below call size() on this same list object.
        return ((TrackAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItems();
    }

    @Test
    public void albumPageShowsHeaderPagedTracksIntroFavouriteRelatedAndPlays() {
        MainActivity activity = AppTestSupport.launchAgreed();
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("itingbp://ximalaya/open/album?id=1001"), activity, MainActivity.class));
        // Waiting for the header's episode count first ensures the album page is shown before
        // shown() looks it up.
        assertTrue(waitFor(() -> find("共25集") != null, 15000));
        AlbumDetailFragment page = shown(activity, AlbumDetailFragment.class);
        assertNotNull(find("雾港疑案"));

        // 20 tracks a page: the last row asks for the second page
        List<Track> tracks = tracks(page);
        assertEquals(20, tracks.size());
        assertEquals("雾港疑案 第1集", tracks.get(0).getTrackTitle());
        ((RefreshLoadMoreListView) page.getView().findViewById(R.id.listview)).onLastItemVisible();
        assertTrue(waitFor(() -> tracks.size() == 25, 15000));

        // the footer row under the last track plays nothing and opens no player
        ListView list = ((RefreshLoadMoreListView) page.getView().findViewById(R.id.listview)).getRefreshableView();
        // With h header rows the 25 tracks sit at positions h to h+24, so position h+25 is the
        // first footer row.
        int footer = list.getHeaderViewsCount() + tracks.size();
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, list.getItemIdAtPosition(footer));
        idle(300);
        // With no traffic prompt and no player fragment, the footer click started nothing.
        assertNull(find("继续播放"));
        assertNull(shown(activity, PlayerFragment.class));

        // the other order starts again from the first page
        tap("sort");
        // The reversed order starts with episode 25 and falls back to a single page of 20.
        assertTrue(waitFor(() -> tracks.size() == 20 && "雾港疑案 第25集".equals(tracks.get(0).getTrackTitle()), 15000));

        // intro page, then back
        tap("album_intro");
        assertTrue(waitFor(() -> shown(activity, AlbumIntroFragment.class) != null, 15000));
        assertNotNull(find("short_intro"));
        activity.onBackPressed();
        idle(300);

        // favourite: shown and kept
        tap("收藏");
        assertTrue(waitFor(() -> find("已收藏") != null, 15000));
        // Checks that the favourite was stored through AlbumCollectManager, not only that the
        // button label changed.
        assertNotNull(AlbumCollectManager.getInstance(activity).getAlbumById(1001));

        // related albums of the same category, then back
        tap("相关推荐");
        assertTrue(waitFor(() -> find("午夜出租车") != null && find("长河落日：边塞往事") != null, 15000));
        activity.onBackPressed();
        idle(300);

        // a tapped track plays (on mobile data once the traffic warning is accepted)
        tap("雾港疑案 第25集");
        // The prompt only appears off Wi-Fi, so it is tapped only when present.
        if (find("继续播放") != null) {
            tap("继续播放");
        }
        assertTrue(waitFor(() -> {
            PlayableModel sound = XmPlayerManager.getInstance(activity).getCurrSound();
            return sound instanceof Track && "雾港疑案 第25集".equals(((Track) sound).getTrackTitle());
        }, 5000));
    }
}
