/*
 * Tests the columns tab in one pass. It checks that the list puts a date row over each of three
 * columns. It then opens an album column, where an album title opens the album page. Last, it
 * opens a track column, where tapping a track asks the traffic question and then plays it.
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
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.column.Column;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ximalaya.ting.android.aliyun.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ColumnsTest {

    @Test
    public void columnsListByDateAndTheirDetailsOpenAlbumsAndPlayTracks() {
        MainActivity activity = AppTestSupport.launchAgreed();
        assertTrue(waitFor(() -> find("活动") != null, 15000));
        tap("听单");
        assertTrue(waitFor(() -> find("成长必听") != null, 15000));
        // each column is released on its own day, so each gets a date row above it
        View list = find("成长必听");
        // Climbs from the title's text view up through its parents until it reaches the ListView
        // holding the rows.
        while (!(list instanceof ListView)) {
            list = (View) list.getParent();
        }
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < ((ListView) list).getCount(); i++) {
            rows.add(((ListView) list).getItemAtPosition(i));
        }
        // Date rows are plain strings of the form two digits/two digits/four digits; there are
        // three of them and three Column items.
        assertEquals(3, rows.stream().filter(row -> row instanceof String && ((String) row).matches("\\d\\d/\\d\\d/\\d{4}")).count());
        assertEquals(3, rows.stream().filter(row -> row instanceof Column).count());

        // an album column: its albums open the album page
        tap("成长必听");
        assertTrue(top(activity) instanceof ListenDetailFragment);
        assertTrue(waitFor(() -> find("勇敢的小刺猬") != null && find("————小鹿姐姐") != null, 15000));
        // under its title each album shows its intro
        assertNotNull(find("小刺猬学会交朋友、面对害怕的成长故事。"));
        tap("勇敢的小刺猬");
        assertTrue(top(activity) instanceof AlbumDetailFragment);
        // The first back leaves the album page and the second leaves the column detail.
        activity.onBackPressed();
        idle(300);
        activity.onBackPressed();
        idle(300);

        // a track column: a tap plays from that track
        tap("通勤路上的好声音");
        assertTrue(waitFor(() -> find("午夜出租车 第1集") != null, 15000));
        tap("午夜出租车 第1集");
        // This test sets up no Wi-Fi, so the traffic prompt is expected before playback.
        assertTrue(waitFor(() -> find("继续播放") != null, 15000));
        tap("继续播放");
        assertTrue(waitFor(() -> {
            PlayableModel sound = XmPlayerManager.getInstance(activity).getCurrSound();
            // Polls for up to 5 s until the player's current sound carries the expected data id.
            return sound != null && sound.getDataId() == 100032;
        }, 5000));
    }
}
