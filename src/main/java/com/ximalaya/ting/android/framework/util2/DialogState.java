package com.ximalaya.ting.android.framework.util2;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Shared dialog and view state helpers of the framework's screens.
 */
public class DialogState {

    /**
     * True while a CustomAlertDialog is on screen.
     */
    public static boolean dialogShowing = false;

    /**
     * Clears the dialog flag on the looper's thread (the main thread, where dialogs set it), once
     * the messages already queued there have run.
     */
    public static void reset(Looper looper) {
        if (looper == null) {
            dialogShowing = false;
            return;
        }
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                dialogShowing = false;
            }
        });
    }

    /**
     * The page tag a layout root carries (android:tag), or null.
     */
    public static String getViewPageTag(View view) {
        if (view == null || !(view.getTag() instanceof String)) {
            return null;
        }
        return (String) view.getTag();
    }

    /**
     * As getViewPageTag, for a page whose layout root was wrapped in a container: the tag of the
     * container's first child.
     */
    public static String getPagerPageTag(View view) {
        if (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0) {
            return null;
        }
        return getViewPageTag(((ViewGroup) view).getChildAt(0));
    }

    /**
     * Scrolls the list so the item at this adapter position (headers not counted) is shown. A
     * negative position is ignored.
     */
    public static void highlightPosition(ListView listView, int position) {
        if (listView == null || position < 0) {
            return;
        }
        listView.setSelection(position + listView.getHeaderViewsCount());
    }

    /**
     * The row view now showing the item at this adapter position (headers not counted), or null
     * when that item is not on screen.
     */
    public static View findItemView(ListView listView, int position) {
        if (listView == null || position < 0) {
            return null;
        }
        int listPosition = position + listView.getHeaderViewsCount();
        int first = listView.getFirstVisiblePosition();
        if (listPosition < first || listPosition > listView.getLastVisiblePosition()) {
            return null;
        }
        return listView.getChildAt(listPosition - first);
    }

    /**
     * Replaces the pager's scroller (its page-switch speed). On failure the pager keeps its own.
     */
    public static void setViewPagerScroller(ViewPager viewPager, Scroller scroller) {
        if (viewPager == null || scroller == null) {
            return;
        }
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
