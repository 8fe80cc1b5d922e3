package com.ximalaya.ting.android.aliyun.discover;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.click;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.top;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.album.AlbumContentFragment;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.category.fragment.CategoryContentFragment;
import com.ximalaya.ting.android.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.huawei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ximalaya.ting.android.aliyun.AppTestRunner;

import java.util.List;

@RunWith(AppTestRunner.class)
public class RecommendTest {

    /** The shown Recommend page among the fragments (it is taller than the screen). */
    private static View page(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof DiscoverRecommendFragment && f.isVisible() && f.getUserVisibleHint()) {
                return f.getView();
            }
            View inner = f.isAdded() ? page(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** A shown view with this text (or content description) under root, on screen or scrolled off. */
    private static View shown(View root, String text) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (text.contentEquals(root instanceof TextView ? ((TextView) root).getText() : String.valueOf(root.getContentDescription()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View shown(MainActivity activity, String text) {
        return shown(page(activity.getSupportFragmentManager().getFragments()), text);
    }

    private static void back(MainActivity activity) {
        activity.onBackPressed();
        idle(300);
    }

    @Test
    public void recommendShowsItsSectionsPagesCategoryRowsAndOpensWhatIsTapped() {
        MainActivity activity = AppTestSupport.launchAgreed();
        assertTrue(waitFor(() -> find("活动") != null, 15000));
        tap("推荐");
        // discount block, limit-free strip, guess-like and the paid block, from the server
        for (String text : new String[] {"限时折扣", "高效沟通二十讲", "限时免费", "自律的力量", "猜你喜欢", "精品"}) {
            assertTrue(text, waitFor(() -> shown(activity, text) != null, 15000));
        }
        // the banners move on one page every five seconds
        ViewPager banners = (ViewPager) page(activity.getSupportFragmentManager().getFragments()).findViewById(R.id.pager);
        int shownFirst = banners.getCurrentItem();
        assertTrue(waitFor(() -> banners.getCurrentItem() != shownFirst, 6000));
        int moved = banners.getCurrentItem();
        idle(10100);
        assertEquals(moved + 2, banners.getCurrentItem());
        // the page's trace events (its page view among them) reach the collector once a batch is full
        assertTrue(waitFor(() -> AppTestSupport.collector().events().stream().anyMatch(e ->
                e.get("metaId").getAsInt() == 30793), 10000));

        // category rows: three on page 1, the fourth after load-more at the end of the list
        View v = shown(activity, "猜你喜欢");
        while (!(v instanceof RefreshLoadMoreListView)) {
            v = (View) v.getParent();
        }
        RefreshLoadMoreListView list = (RefreshLoadMoreListView) v;
        ListView rows = list.getRefreshableView();
        idle(1000);
        int extra = rows.getHeaderViewsCount() + rows.getFooterViewsCount();
        assertEquals(3, rows.getAdapter().getCount() - extra);
        list.onLastItemVisible();
        assertTrue(waitFor(() -> rows.getAdapter().getCount() - extra == 4, 15000));

        // the recommendation dialog comes after the strategy's delay, and closes
        assertTrue(waitFor(() -> find("main_iv_close") != null, 15000));
        tap("main_iv_close");
        assertTrue(waitFor(() -> find("main_iv_close") == null, 15000));

        // a row's "more" opens the category page; an album cover opens the album page
        rows.setSelection(rows.getHeaderViewsCount());
        idle(300);
        assertNotNull(find("有声书"));
        click(((View) find("有声书").getParent()).findViewById(R.id.tv_more));
        assertTrue(waitFor(() -> top(activity) != null && top(activity).getParentFragment() instanceof CategoryContentFragment, 15000));
        back(activity);
        click(((View) find("雾港疑案").getParent()).findViewById(R.id.cover));
        idle(300);
        assertTrue(top(activity) instanceof AlbumDetailFragment);
        back(activity);

        // guess-like "more", then the discount page with the activity's albums
        rows.setSelection(0);
        idle(300);
        click(((View) shown(activity, "猜你喜欢").getParent()).findViewById(R.id.tv_more));
        idle(300);
        assertTrue(top(activity) instanceof AlbumContentFragment);
        back(activity);
        click(shown(activity, "更多折扣"));
        idle(300);
        assertTrue(top(activity) instanceof DiscountActivityFragment);
        assertTrue(waitFor(() -> find("十五堂中国史精讲") != null, 15000));
        back(activity);

        // banners: an album banner opens the album page, a column banner the column's detail
        assertTrue(waitFor(() -> shown(activity, "悬疑完结") != null, 15000));
        click(shown(activity, "悬疑完结"));
        idle(300);
        assertTrue(top(activity) instanceof AlbumDetailFragment);
        back(activity);
        assertTrue(waitFor(() -> shown(activity, "成长听单") != null, 15000));
        click(shown(activity, "成长听单"));
        assertTrue(waitFor(() -> top(activity) instanceof ListenDetailFragment && find("勇敢的小刺猬") != null, 15000));
    }
}
