// Stand-in for the PullToRefresh library's ListView: a ListView that can be pulled to refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * While a pull-down refresh runs with scrolling allowed, the list's own first row shows the
 * progress and the pulled header goes back, so the list can be scrolled during the refresh.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    private LoadingLayout listViewLoadingView;
    private FrameLayout listViewLoadingFrame;

    public PullToRefreshListView(Context context) {
        super(context);
        addListViewLoadingView(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addListViewLoadingView(context);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
        addListViewLoadingView(context);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        addListViewLoadingView(context);
    }

    private void addListViewLoadingView(Context context) {
        listViewLoadingFrame = new FrameLayout(context);
        listViewLoadingView = new LoadingLayout(context, false);
        listViewLoadingView.setVisibility(View.GONE);
        listViewLoadingFrame.addView(listViewLoadingView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, listViewLoadingView.getContentSize()));
        getRefreshableView().addHeaderView(listViewLoadingFrame, null, false);
    }

    public LoadingLayout getListViewLoadingView() {
        return listViewLoadingView;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        ListAdapter adapter = getRefreshableView().getAdapter();
        // Only a pull from the start gets the in-list row in this stub; the library also shows one
        // as a footer row for a pull from the end.
        if (!isScrollingWhileRefreshingEnabled() || getCurrentMode() != Mode.PULL_FROM_START
                || adapter == null || adapter.isEmpty()) {
            super.onRefreshing(doScroll);
            return;
        }
        listViewLoadingView.setVisibility(View.VISIBLE);
        listViewLoadingView.refreshing();
        if (doScroll) {
            getRefreshableView().setSelection(0);
        }
        smoothScrollTo(0, null);
        super.onRefreshing(false);
    }

    @Override
    protected void onReset() {
        listViewLoadingView.reset();
        listViewLoadingView.setVisibility(View.GONE);
        super.onReset();
    }
}
