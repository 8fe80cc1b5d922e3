/*
 * Drives the search screen end to end in one long test whose steps depend on their order. It
 * enters the screen, refuses a blank word, gets suggestions while typing, searches albums and then
 * tracks, plays a track result, and finally builds and clears the saved history. The search helper
 * types a word, fires the keyboard's search action and idles briefly. Each later step waits with
 * waitFor, up to 15 seconds, for the expected texts to appear. The history is checked both on
 * screen and in SharedPreferences under search_history_word, where it is kept as a JSON array.
 */
package com.ximalaya.ting.android.aliyun.search2;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.top;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ximalaya.ting.android.aliyun.AppTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SearchTest {

    /**
     * Sets the text and fires IME_ACTION_SEARCH as the keyboard would. The 300 ms idle lets the
     * screen react before the caller checks anything.
     */
    private static void search(String word) {
        EditText box = (EditText) find("search_et");
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(300);
    }

    @Test
    public void searchSuggestsKeepsFiveWordsShowsHotWordsAndResultsAndATrackResultPlays() {
        MainActivity activity = AppTestSupport.launchAgreed();
        tap("search");
        // Waits for the hot words, the 热门搜索 heading and its 评书 entry, which shows the screen has
        // finished loading.
        assertTrue(waitFor(() -> find("热门搜索") != null && find("评书") != null, 15000));

        // an empty word is refused with a toast and searches nothing
        search("  ");
        // Two spaces count as empty, so the check applies after trimming, and no 专辑 result tab
        // appears.
        assertEquals("请输入搜索关键字!", ShadowToast.getTextOfLatestToast());
        assertTrue(find("专辑") == null);

        // suggestions while typing
        ((EditText) find("search_et")).setText("江湖");
        // Setting the text alone, without the search action, is enough to bring up the suggestion
        // list containing 江湖夜话.
        assertTrue(waitFor(() -> find("suggest_listview") != null && find("江湖夜话") != null, 15000));

        // album results, then track results: a tap plays that track
        search("江湖");
        assertTrue(waitFor(() -> find("专辑") != null && find("江湖夜话") != null, 15000));
        // a search sent before the last one answers replaces it
        EditText box = (EditText) find("search_et");
        box.setText("雾港");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        box.setText("相声");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Two searches go out back to back without waiting, and only the second one's result may
        // show. After a further second the first word's result 雾港疑案 must still be absent, so a
        // late answer to the older search is never drawn.
        assertTrue(waitFor(() -> find("胡同里的笑声") != null, 15000));
        idle(1000);
        assertNull(find("雾港疑案"));
        search("江湖");
        // Searching 江湖 again must bring back its results and remove the 相声 ones.
        assertTrue(waitFor(() -> find("江湖夜话") != null && find("胡同里的笑声") == null, 15000));
        tap("声音");
        // On the track tab (声音), the list sits inside the top fragment's RefreshLoadMoreListView.
        // Header views come first, so the first track is at position getHeaderViewsCount().
        ListView list = ((RefreshLoadMoreListView) top(activity).getView().findViewById(R.id.listview)).getRefreshableView();
        int position = list.getHeaderViewsCount();
        assertTrue(waitFor(() -> list.getChildCount() > position, 15000));
        // getChildAt counts only visible rows, so the adapter position is shifted by
        // getFirstVisiblePosition to reach the row view.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Track track = (Track) list.getItemAtPosition(position);
        assertTrue(track.getTrackTitle().contains("江湖"));
        // Tapping a result first shows a 继续播放 prompt. Only after that is tapped does the player's
        // current sound become this track, matched by dataId within 5 seconds.
        assertTrue(waitFor(() -> find("继续播放") != null, 15000));
        tap("继续播放");
        assertTrue(waitFor(() -> {
            PlayableModel sound = XmPlayerManager.getInstance(activity).getCurrSound();
            return sound != null && sound.getDataId() == track.getDataId();
        }, 5000));
        activity.onBackPressed();
        idle(300);

        // five more searches keep the last five words, newest first
        for (String word : new String[] {"雾港", "儿歌", "历史", "相声", "科学"}) {
            search(word);
        }
        // 雾港 and 相声 were searched earlier as well, yet each appears only once. 江湖, the oldest
        // word, has dropped out at the limit of five.
        assertEquals("[\"科学\",\"相声\",\"历史\",\"儿歌\",\"雾港\"]",
                SharedPreferencesUtil.getInstance(activity).getString("search_history_word"));

        // clearing the box shows the history; a history word searches again; 清空 clears it
        tap("btn_clear");
        // With the box cleared the history shows again: 雾港 is still listed, while 江湖 must be
        // absent because it fell out of the five.
        assertTrue(waitFor(() -> find("搜索历史") != null && find("雾港") != null && find("江湖") == null, 15000));
        tap("历史");
        // Tapping the history word 历史 puts that word back into the box.
        assertEquals("历史", ((EditText) find("search_et")).getText().toString());
        idle(500);
        tap("btn_clear");
        assertTrue(waitFor(() -> find("清空") != null, 15000));
        // 清空 empties the history: the heading disappears and the stored value becomes an empty
        // JSON array, while the key itself stays.
        tap("清空");
        assertTrue(find("搜索历史") == null);
        assertEquals("[]", SharedPreferencesUtil.getInstance(activity).getString("search_history_word"));
    }
}
