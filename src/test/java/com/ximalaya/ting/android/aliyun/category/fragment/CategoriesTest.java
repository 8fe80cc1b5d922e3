/*
 * Walks the category tab in one test. It opens an ordinary category on its recommend tag and
 * checks that tag's grid, first banner and album. It then picks a tag from the drawer and expects
 * the list to switch to that tag's albums. Finally it opens the paid category, which shows its
 * tags' albums through TagAlbumFragment. Every step waits on server-backed text before reading
 * views, and back presses return to the category list in between.
 */
package com.ximalaya.ting.android.aliyun.category.fragment;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.click;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.top;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.album.TagAlbumFragment;
import com.ximalaya.ting.android.huawei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ximalaya.ting.android.aliyun.AppTestRunner;

@RunWith(AppTestRunner.class)
public class CategoriesTest {

    @Test
    public void categoryPageShowsTheRecommendTagThenATagsAlbumsAndThePaidCategoryItsTags() {
        MainActivity activity = AppTestSupport.launchAgreed();
        assertTrue(waitFor(() -> find("活动") != null, 15000));
        tap("分类");
        String paid = activity.getString(R.string.paid_execellent_product);
        assertTrue(waitFor(() -> find("有声书") != null && find(paid) != null, 15000));

        // the recommend tag: the category's banner, hot aggregations with their albums, the tag grid
        tap("有声书");
        // The fragment on top sits inside the category's content page, so its parent is the page
        // checked here.
        Fragment page = top(activity).getParentFragment();
        assertTrue(page instanceof CategoryContentFragment);
        assertTrue(waitFor(() -> find("雾港疑案") != null, 15000));
        // The first child of the content page is taken to be the recommend tag.
        Fragment recommend = page.getChildFragmentManager().getFragments().get(0);
        assertTrue(recommend instanceof CategoryAlbumFragment);
        // The grid holds exactly three entries from the served category data.
        assertEquals(3, ((GridView) recommend.getView().findViewById(R.id.gv_category)).getAdapter().getCount());
        ViewGroup banners = (ViewGroup) recommend.getView().findViewById(R.id.pager);
        // The first banner view is identified by its content description.
        assertEquals("新作", String.valueOf(banners.getChildAt(0).getContentDescription()));

        // the tag drawer: open it, pick a tag, and that tag's albums show
        tap("more_txt");
        assertTrue(waitFor(() -> find("收起") != null, 15000));
        GridView panel = (GridView) find("panel");
        // Clicks every cell whose text equals the tag; the loop does not stop at the first match.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if ("历史".contentEquals(((TextView) panel.getChildAt(i)).getText())) {
                click(panel.getChildAt(i));
            }
        }
        // Gives the drawer time to close before the wait below polls.
        idle(700);
        // All three checks must hold together: the drawer is closed, the picked tag's album shows,
        // and the recommend tag's album is gone.
        assertTrue(waitFor(() -> find("收起") == null && find("长河落日：边塞往事") != null
                && find("雾港疑案") == null, 5000));
        activity.onBackPressed();
        idle(300);

        // the paid category has no recommend tag: its tags' albums come through TagAlbumFragment
        tap(paid);
        assertTrue(waitFor(() -> find("十五堂中国史精讲") != null && find("职场") != null, 15000));
        assertTrue(top(activity) instanceof TagAlbumFragment);
        // The tag pager belongs to the parent of the top fragment, and its first page is titled
        // with the first tag.
        ViewPager tags = (ViewPager) top(activity).getParentFragment().getView().findViewById(R.id.framework_content);
        assertEquals("历史", tags.getAdapter().getPageTitle(0));
    }
}
