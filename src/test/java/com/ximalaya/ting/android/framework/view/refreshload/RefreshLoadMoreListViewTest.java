package com.ximalaya.ting.android.framework.view.refreshload;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.FrameworkTestApplication;
import com.ximalaya.ting.android.huawei.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApplication.class)
public class RefreshLoadMoreListViewTest {

    private Activity activity;
    private RefreshLoadMoreListView listView;
    private ArrayAdapter<String> adapter;
    private TextView footerText;
    private int preLoads;
    private int loadMores;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        listView = new RefreshLoadMoreListView(activity);
        activity.setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setOnRefreshLoadMoreListener(new LoadMoreCallback() {
            @Override
            public void onPreLoad() {
                preLoads++;
            }

            @Override
            public void onLoadMore() {
                loadMores++;
            }
        });
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        footerText = (TextView) listView.getFooterView().findViewById(R.id.ui_footer_loading_tv);
        idle();
    }

    /**
     * A screen's first page: pulling the list down from the top asks for it, and the screen's
     * refreshComplete puts the header away and offers the next page in the footer.
     */
    @Test
    public void pullingDownFromTheTopAsksForTheFirstPage() {
        drag(30, 400);
        idle();
        assertEquals(1, preLoads);
        assertEquals(0, loadMores);

        adapter.addAll(page(0));
        listView.refreshComplete(true);
        idle();
        assertEquals(0, listView.getScrollY());
        assertEquals(activity.getString(R.string.framework_ui_load_more), footerText.getText().toString());
    }

    /**
     * Scrolled to the last item, the list asks once for the next page and shows the loading
     * footer; while that load runs, reaching the end again asks nothing. After the last page the
     * footer is blank and the end asks nothing; an empty list says there is none.
     */
    @Test
    public void reachingTheLastItemAsksOnceForTheNextPage() {
        adapter.addAll(page(0));
        listView.setHasMore(true);
        idle();

        drag(400, 20);
        drag(400, 20);
        idle();
        assertEquals(1, loadMores);
        assertEquals(activity.getString(R.string.framework_ui_loading_more), footerText.getText().toString());
        assertEquals(View.VISIBLE, listView.getFooterView().findViewById(R.id.ui_footer_loading_bar).getVisibility());

        drag(400, 20);
        idle();
        assertEquals(1, loadMores);

        adapter.addAll(page(1));
        listView.setHasMore(false);
        idle();
        for (int i = 0; i < 4; i++) {
            drag(400, 20);
        }
        idle();
        ListView list = listView.getRefreshableView();
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        assertEquals(1, loadMores);
        assertEquals("", footerText.getText().toString());

        adapter.clear();
        listView.setHasMore(false);
        assertEquals(activity.getString(R.string.framework_ui_loading_none), footerText.getText().toString());
        assertEquals(0, preLoads);
    }

    private static List<String> page(int n) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 30; i++) {
            items.add("item " + (n * 30 + i));
        }
        return items;
    }

    /**
     * A finger drag down the middle of the list, from fromY to toY, in small timed steps.
     */
    private void drag(float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = 100;
        dispatch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            float y = fromY + (toY - fromY) * i / steps;
            dispatch(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        dispatch(MotionEvent.obtain(down, down + steps * 20 + 400, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    private void dispatch(MotionEvent event) {
        listView.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
