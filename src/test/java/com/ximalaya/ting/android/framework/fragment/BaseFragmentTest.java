/*
 * Drives a list-style SlideBackFragment through its load states inside HostMainActivity's stack:
 * loading, network error, loading again after the error view is tapped, empty, then plain content.
 * ListPage builds one TextView per state and counts its loadData calls, and loadData itself asks
 * for the loading state. stateTexts reads which state views sit over the page's layout in its
 * content view, so each assertion names the view a person would see.
 */
package com.ximalaya.ting.android.framework.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.FrameworkResourceIds;
import com.ximalaya.ting.android.framework.FrameworkTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApplication.class)
public class BaseFragmentTest {

    /**
     * A list screen as the app's are: it shows the loading view and asks for its data once it is
     * on screen.
     */
    public static class ListPage extends SlideBackFragment {
        /**
         * Counts loadData calls: the test expects 1 once the page is on screen and 2 after the
         * error view is tapped.
         */
        int loads;

        @Override
        public int getLayoutId() {
            return FrameworkResourceIds.LayoutRes.framework_act_fragment;
        }

        @Override
        protected void initView(Bundle savedInstanceState) {
        }

        @Override
        protected View createLoadingView() {
            return label("loading");
        }

        @Override
        protected View createErrorView() {
            return label("network error");
        }

        @Override
        protected View createEmptyView() {
            return label("nothing here");
        }

        private View label(String text) {
            TextView view = new TextView(getActivity());
            view.setText(text);
            return view;
        }

        @Override
        protected void loadData() {
            loads++;
            // Because loadData asks for the loading state itself, a tap that reloads also swaps
            // the error view back to "loading", as the check after the tap expects.
            showState(LoadState.LOADING);
        }
    }

    @Test
    public void showsLoadingThenErrorWhoseTapLoadsAgainThenEmptyThenContent() {
        HostMainActivity activity = Robolectric.setupActivity(HostMainActivity.class);
        ListPage page = new ListPage();
        activity.stack.pushFragment(page);
        // Runs the work the push queued on the main looper, so the page is shown and its first
        // load has happened before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.loads);
        assertEquals(list("loading"), stateTexts(page));

        page.showState(BaseFragment.LoadState.NETWOEKERROR);
        assertEquals(list("network error"), stateTexts(page));
        // Index 1 is the error view: index 0 is the page's layout, and the check just before
        // proves it is the only state view.
        View errorView = ((ViewGroup) page.contentView).getChildAt(1);
        errorView.performClick();
        assertEquals(2, page.loads);
        assertEquals(list("loading"), stateTexts(page));

        page.showState(BaseFragment.LoadState.NOCONTENT);
        assertEquals(list("nothing here"), stateTexts(page));

        page.showState(BaseFragment.LoadState.OK);
        // The OK state leaves no view over the layout, so the list is empty.
        assertEquals(list(), stateTexts(page));
    }

    private static List<String> list(String... texts) {
        List<String> list = new ArrayList<String>();
        for (String text : texts) {
            list.add(text);
        }
        return list;
    }

    /**
     * The state views now over the page's layout (the container's children after the layout).
     */
    private static List<String> stateTexts(BaseFragment page) {
        ViewGroup container = (ViewGroup) page.contentView;
        List<String> texts = new ArrayList<String>();
        // Starts at 1 to skip the layout at index 0; each later child is cast to TextView, which
        // holds for the views ListPage's label builds.
        for (int i = 1; i < container.getChildCount(); i++) {
            texts.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
