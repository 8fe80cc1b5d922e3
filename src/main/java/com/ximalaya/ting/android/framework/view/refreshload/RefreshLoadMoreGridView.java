/*
 * Wraps a pull-to-refresh grid so pulling down calls onPreLoad and reaching the last item calls
 * onLoadMore on a LoadMoreCallback. The view registers itself as both its last-item and its
 * refresh listener. The loading and hasMore flags gate load-more so only one runs at a time. The
 * caller ends each load with setHasMore, which clears loading, completes the refresh animation and
 * picks the pull mode: BOTH when more pages exist and the grid has items, otherwise
 * pull-from-start only.
 */
package com.ximalaya.ting.android.framework.view.refreshload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class RefreshLoadMoreGridView extends PullToRefreshGridView
        implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2<GridView> {

    /**
     * Set by a pull-down or a load-more; setHasMore is the only place here that clears it, so it
     * must be called after every load.
     */
    public boolean loading = false;
    private LoadMoreCallback loadMoreListener;
    private boolean hasMore = true;

    public RefreshLoadMoreGridView(Context context) {
        super(context);
        initView();
    }

    public RefreshLoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RefreshLoadMoreGridView(Context context, Mode mode) {
        super(context, mode);
        initView();
    }

    public RefreshLoadMoreGridView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
        initView();
    }

    private void initView() {
        setOnLastItemVisibleListener(this);
        setOnRefreshListener(this);

        // Starts with pull-from-start only; pulling from the end is enabled later, by setHasMore,
        // once data exists.
        setMode(Mode.PULL_FROM_START);
        setPullToRefreshOverScrollEnabled(false);
        setScrollingWhileRefreshingEnabled(true);
    }

    public void setOnRefreshLoadMoreListener(LoadMoreCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onLastItemVisible() {
        if (isListEmpty())
            return;

        if (hasMore && !loading) {
            if (null != loadMoreListener) {
                // Shows the bottom refresh indicator while the next page loads.
                setRefreshing(Mode.PULL_FROM_END);
                loading = true;
                loadMoreListener.onLoadMore();
            }
        }
    }

    public void setHasMore(boolean hasMore) {
        onRefreshComplete();
        loading = false;

        this.hasMore = hasMore;

        // Pulling from the end is allowed only with more data and a non-empty grid, e.g.
        // setHasMore(true) on an empty adapter keeps PULL_FROM_START.
        if (hasMore) {
            if (!isListEmpty())
                setMode(Mode.BOTH);
            else
                setMode(Mode.PULL_FROM_START);
        }
        else {
            setMode(Mode.PULL_FROM_START);
        }
    }

    @Override
    @Deprecated
    public void onRefreshComplete() {
        super.onRefreshComplete();
    }

    /**
     * 列表是否为空
     */
    private boolean isListEmpty() {
        // A null adapter counts as empty, so load-more never fires before an adapter is set.
        return getRefreshableView().getAdapter() == null || getRefreshableView().getAdapter().getCount() == 0;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // A pull-down starts over: hasMore is reset so later pages can load again, and loading
        // blocks load-more until setHasMore.
        hasMore = true;
        loading = true;
        if (null != loadMoreListener) {
            loadMoreListener.onPreLoad();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // A pull from the end goes through the same empty, hasMore and loading checks as scrolling
        // to the last item.
        onLastItemVisible();
    }
}
