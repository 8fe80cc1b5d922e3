/*
 * Checks FragmentStack hosted by HostMainActivity: two pushed pages with back popping the top one,
 * and a rightward drag on a page's SlideView that either springs back or takes the page off the
 * stack. setUp gives each test a fresh activity. idle advances the main looper by two seconds so
 * transactions and slide animations finish before anything is asserted. slide sends a down event,
 * ten moves 50 ms apart, and an up 300 ms after the last move.
 */
package com.ximalaya.ting.android.framework.fragment;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ximalaya.ting.android.framework.FrameworkTestApplication;
import com.ximalaya.ting.android.framework.view.SlideView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApplication.class)
public class FragmentStackTest {

    /**
     * A page as the app's screens are: it can be slid away.
     */
    public static class Page extends TestPage {
        public Page() {
            // Passing true as slideMode is what gives each page the SlideView that the slide test
            // drags.
            super(true);
        }
    }

    /**
     * A second class, so the two pushed pages are not instances of the same type.
     */
    public static class OtherPage extends Page {
    }

    private HostMainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(HostMainActivity.class);
        idle();
    }

    @Test
    public void pushesTwoPagesAndBackPopsTheTopOne() {
        Page first = new Page();
        Page second = new OtherPage();
        activity.stack.pushFragment(first);
        activity.stack.pushFragment(second);
        idle();
        assertTrue(first.isAdded());
        assertTrue(second.isAdded());
        assertSame(second, activity.stack.getTopFragment());

        activity.onBackPressed();
        idle();
        assertFalse(second.isAdded());
        assertTrue(first.isAdded());
        assertSame(first, activity.stack.getTopFragment());
        // After the pop, the page underneath must be shown again, not just still added.
        assertEquals(View.VISIBLE, first.getView().getVisibility());
    }

    /**
     * A short drag springs back and the page stays; a drag past a third of the width closes it.
     */
    @Test
    public void slidingAPageToTheRightTakesItOffTheStack() {
        Page page = new Page();
        activity.stack.pushFragment(page);
        idle();
        SlideView slideView = page.getSlideView();
        int width = slideView.getWidth();
        assertTrue(width > 0);

        // From x 10 to a fifth of the width, e.g. 200 on a 1000-pixel view, stays under a third,
        // so the content springs back to a translation of 0.
        slide(slideView, 10, width / 5);
        assertTrue(page.isAdded());
        assertEquals(0f, slideView.getContentView().getTranslationX(), 0f);

        // Two thirds of the width, e.g. 666 on 1000, is past a third, so the page closes and the
        // stack is left empty.
        slide(slideView, 10, width * 2 / 3);
        assertFalse(page.isAdded());
        assertNull(activity.stack.getTopFragment());
    }

    private static void slide(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        float y = 100;
        dispatch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            // Moves step evenly: from 10 to 200, step 5 lands at 10 + 190 * 5 / 10 = 105.
            dispatch(view, MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, y, 0));
        }
        dispatch(view, MotionEvent.obtain(down, down + steps * 50 + 300, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    private static void dispatch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        // Each event is recycled once dispatched, since obtain takes it from the shared pool.
        event.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
