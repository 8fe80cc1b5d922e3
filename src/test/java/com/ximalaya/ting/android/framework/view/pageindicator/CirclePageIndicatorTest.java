/*
 * Checks CirclePageIndicator on a ViewPager whose adapter reports Integer.MAX_VALUE pages while
 * the real count is set to 3. It must draw three dots, light the one at position % 3, and pass
 * onPageSelected to the screen's listener with the raw pager position. litDot measures, lays out
 * and draws the indicator on a fresh bitmap canvas, then reads ShadowCanvas's circle history to
 * find the dot painted opaque white.
 */
package com.ximalaya.ting.android.framework.view.pageindicator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.framework.FrameworkTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApplication.class)
public class CirclePageIndicatorTest {

    /**
     * A banner pager as the Discover and category screens build it: a huge page count over three
     * banners. The indicator shows three dots and lights position % 3, and passes the page events
     * on to the screen's listener.
     */
    @Test
    public void followsACircularPagerByPositionModuloTheRealCount() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count is no use for dots, so setPagerRealCount below tells the
                // indicator how many there are.
                return Integer.MAX_VALUE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's object is its own View, as instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        CirclePageIndicator indicator = new CirclePageIndicator(activity, null);
        indicator.setViewPager(pager);
        final List<Integer> selected = new ArrayList<Integer>();
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        indicator.setPagerRealCount(3);

        // 3002 % 3 = 2, so the third dot is lit.
        pager.setCurrentItem(3 * 1000 + 2, false);
        assertEquals(2, litDot(indicator, 3));
        // 3004 % 3 = 1, so the second dot is lit.
        pager.setCurrentItem(3 * 1000 + 4, false);
        assertEquals(1, litDot(indicator, 3));
        // One selection per setCurrentItem, both passed on by the indicator.
        assertEquals(2, selected.size());
        // The listener gets the raw position 3004, not the dot index 1.
        assertEquals(3004, (int) selected.get(1));
    }

    /**
     * Draws the indicator and returns which of its dots is drawn in the selected colour.
     */
    private static int litDot(CirclePageIndicator indicator, int expectedDots) {
        indicator.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        indicator.layout(0, 0, 300, 30);
        // A new canvas on each call, so its circle history holds only this draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 30, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        assertEquals(expectedDots, shadow.getCirclePaintHistoryCount());
        // Stays -1 if no dot is drawn in the selected colour.
        int lit = -1;
        for (int i = 0; i < expectedDots; i++) {
            // Opaque white marks the selected dot; the assertion below fails if a second dot is
            // also white.
            if (shadow.getDrawnCircle(i).paint.getColor() == 0xFFFFFFFF) {
                assertEquals(-1, lit);
                lit = i;
            }
        }
        return lit;
    }
}
