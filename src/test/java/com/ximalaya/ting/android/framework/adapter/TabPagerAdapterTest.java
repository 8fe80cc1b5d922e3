/*
 * Checks TabPagerAdapter wired to a ViewPager and a PagerSlidingTabStrip as tab screens are. Both
 * tab pages are created up front, but only the visible one loads until its tab is tapped.
 * TabsScreen builds the strip and pager in code inside a TestPage and records the positions
 * reported as selected. The test adds it to a HostMainActivity, fetches the created pages with
 * getCachedFragment, and compares their loads counts before and after a tab click.
 */
package com.ximalaya.ting.android.framework.adapter;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.ximalaya.ting.android.framework.FrameworkTestApplication;
import com.ximalaya.ting.android.framework.fragment.TestPage;
import com.ximalaya.ting.android.framework.fragment.HostMainActivity;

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
public class TabPagerAdapterTest {

    /**
     * A tab page that counts its loads.
     */
    public static class TabPage extends TestPage {
    }

    /**
     * A separate subclass so the two tabs use different page classes.
     */
    public static class MineTabPage extends TabPage {
    }

    /**
     * A screen with tabs over a pager, built as the main and Discover tabs are.
     */
    public static class TabsScreen extends TestPage {
        PagerSlidingTabStrip tabStrip;
        ViewPager viewPager;
        TabPagerAdapter adapter;
        /**
         * Positions passed to the page-change listener, which is set on the strip rather than on
         * the pager.
         */
        final List<Integer> selected = new ArrayList<Integer>();

        @Override
        protected void initView(Bundle savedInstanceState) {
            LinearLayout column = new LinearLayout(getActivity());
            column.setOrientation(LinearLayout.VERTICAL);
            tabStrip = new PagerSlidingTabStrip(getActivity());
            column.addView(tabStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
            viewPager = new ViewPager(getActivity());
            // The pager needs an id of its own so the child fragment manager can place its pages
            // inside it.
            viewPager.setId(View.generateViewId());
            // A height of 0 with weight 1 lets the pager fill whatever the 120-pixel strip leaves.
            column.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            ((FrameLayout) contentView).addView(column);

            List<TabPagerAdapter.PageInfo> pages = new ArrayList<TabPagerAdapter.PageInfo>();
            pages.add(new TabPagerAdapter.PageInfo(TabPage.class, "发现"));
            pages.add(new TabPagerAdapter.PageInfo(MineTabPage.class, "我的"));
            adapter = new TabPagerAdapter(getChildFragmentManager(), pages);
            viewPager.setAdapter(adapter);
            // setViewPager builds one tab per page from the adapter's titles, and the strip passes
            // page changes on to the listener given to it.
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selected.add(position);
                }
            });
        }
    }

    /**
     * The second tab's page is made beside the first but loads only once its tab is tapped.
     */
    @Test
    public void tappingATabShowsItsPageWhichThenLoads() {
        HostMainActivity activity = Robolectric.setupActivity(HostMainActivity.class);
        TabsScreen screen = new TabsScreen();
        // commitNow attaches the screen at once, so the pager and adapter exist before the looper
        // is idled.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        idle();
        TabPage discover = (TabPage) screen.adapter.getCachedFragment(0);
        TabPage mine = (TabPage) screen.adapter.getCachedFragment(1);
        // The second page is already created next to the first, yet only the first has loaded.
        assertEquals(1, discover.loads);
        assertEquals(0, mine.loads);

        // The strip's first child holds one view per tab, and clicking the second one makes page 1
        // current.
        ViewGroup tabs = (ViewGroup) screen.tabStrip.getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        idle();

        assertEquals(1, screen.viewPager.getCurrentItem());
        assertEquals(1, mine.loads);
        assertEquals(1, discover.loads);
        // The listener saw exactly one selection, position 1, and the first page did not load
        // again.
        assertEquals(1, screen.selected.size());
        assertEquals(1, (int) screen.selected.get(0));
    }

    private static void idle() {
        // Runs main-looper tasks due within two seconds, so delayed loads have finished before the
        // counts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
