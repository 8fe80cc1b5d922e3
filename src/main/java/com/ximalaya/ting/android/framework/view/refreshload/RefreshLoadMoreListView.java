/*
 * Extends a pull-to-refresh list with three additions: a footer row showing load-more progress, a
 * floating copy of a header anchor that takes over once the anchor scrolls away, and a touch-based
 * scroll direction callback. Pulling down calls onPreLoad. Reaching the last item or tapping the
 * footer calls onLoadMore through one guard on hasMore, loading and an empty adapter. Callers end
 * a load with refreshComplete or setHasMore; these clear loading and choose the footer text
 * through updateFooterState. The float helpers return early until attachCloneFloat has set both
 * the float and its anchor.
 */
package com.ximalaya.ting.android.framework.view.refreshload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ximalaya.ting.android.framework.FrameworkResourceIds;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.opensdk.util.Logger;

public class RefreshLoadMoreListView extends PullToRefreshListView implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {


    /**
     * True from showLoadingFooter until updateFooterState, setFootViewText(int) or a pull-down
     * clears it; while set, further last-item events are ignored.
     */
    public boolean loading = false;
    private LoadMoreCallback loadMoreListener;
    private ProgressBar footerProgressBar;
    private TextView footerTextView;
    private View footerView;
    private boolean hasMore = true;
    private View cloneFloatView;
    private View headerView;
    private View cloneFloatAnchor;
    private CloneFloatVisibilityListener cloneFloatVisibilityListener;
    private boolean paddingForStatusBar;
    private Context context;
    private boolean showLastSoundInfo;

    public RefreshLoadMoreListView(Context context) {
        super(context);
        this.context = context;
        initFooter();
    }


    public RefreshLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFooter();
    }

    public RefreshLoadMoreListView(Context context, Mode mode) {
        super(context, mode);
        this.context = context;
        initFooter();
    }

    public RefreshLoadMoreListView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
        this.context = context;
        initFooter();
    }

    private void initFooter() {

        // Inflated with no parent and added to the list once, so it stays as the last row below
        // all items.
        footerView = View.inflate(getContext(), FrameworkResourceIds.LayoutRes.framework_view_footer_refresh, null);

        footerProgressBar = (ProgressBar) footerView.findViewById(FrameworkResourceIds.IdRes.ui_footer_loading_bar);
        footerTextView = (TextView) footerView.findViewById(FrameworkResourceIds.IdRes.ui_footer_loading_tv);

        getRefreshableView().addFooterView(footerView);

        setOnLastItemVisibleListener(this);
        setOnRefreshListener(this);

        setPullToRefreshOverScrollEnabled(false);

        // Tapping the footer runs the same checks as reaching the last item, so it does nothing
        // while loading, with no more data or with an empty list.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLastItemVisible();
            }
        });

        // Starts with both footer children hidden, so the footer shows nothing until a state is
        // set.
        resetFooter();
    }

    public View getFooterView() {
        return footerView;
    }

    public void resetFooter() {
		setMode(Mode.PULL_FROM_START);
        footerProgressBar.setVisibility(View.GONE);
        footerTextView.setVisibility(View.GONE);
    }

    public void setFooterViewColor(int backgroundColor) {
        if (null != footerView) {
            footerView.setBackgroundColor(backgroundColor);
        }
    }

    public void setFooterTextViewColor(int textColor) {
        if (null != footerTextView) {
            footerTextView.setTextColor(textColor);
        }
    }

    public void setFooterViewVisible(int visibility) {
        if (null != footerView) {
            // The footer divider is switched off here and is not switched back on when the footer
            // is shown again.
            getRefreshableView().setFooterDividersEnabled(false);
            footerView.setVisibility(visibility);
        }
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
                showLoadingFooter();
                loadMoreListener.onLoadMore();
            }
        }
    }

    public void setHasMore(boolean hasMore) {
        // updateFooterState runs first and may set the empty-list text. With more data, the lines
        // below then overwrite it with the load-more prompt, e.g. hasMore true on an empty list
        // still shows the load-more text.
        this.hasMore = hasMore;
        updateFooterState();
        if (hasMore) {
            footerProgressBar.setVisibility(View.GONE);
            footerTextView.setVisibility(View.VISIBLE);
            footerTextView.setText(FrameworkResourceIds.StringIds.framework_ui_load_more);
        }
    }

    /**
     * 保证调用complete后updateFooterState
     */
    public void refreshComplete(boolean hasMore) {
        // Ends the pull-to-refresh animation before the footer is updated for the finished load.
        super.onRefreshComplete();
        setHasMore(hasMore);
    }

    /**
     * Same as setHasMore, except that with no more data both footer children are hidden,
     * overriding the blank or empty-list text that updateFooterState just set.
     */
    public void setHasMoreNoFooterView(boolean hasMore) {
        this.hasMore = hasMore;
        updateFooterState();
        if (hasMore) {
            footerProgressBar.setVisibility(View.GONE);
            footerTextView.setVisibility(View.VISIBLE);
            footerTextView.setText(FrameworkResourceIds.StringIds.framework_ui_load_more);
        } else {
            footerProgressBar.setVisibility(View.GONE);
            footerTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a custom message; loading is left as it is, while the resource overload below also
     * clears it.
     */
    public void setFootViewText(String text) {
        footerProgressBar.setVisibility(View.GONE);
        footerTextView.setVisibility(View.VISIBLE);
        footerTextView.setText(text);
    }

    public void setFootViewText(int resId) {
        loading = false;
        footerProgressBar.setVisibility(View.GONE);
        footerTextView.setVisibility(View.VISIBLE);
        footerTextView.setText(resId);
    }

    /**
     * Replaces the default click handler set in initFooter, so taps no longer start a load-more.
     */
    public void setFooterViewClickListener(View.OnClickListener listener) {
        footerView.setOnClickListener(listener);
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down resets paging: hasMore goes back to true and loading is cleared, so
        // load-more can run again once new data arrives.
        hasMore = true;
        loading = false;
        if (null != loadMoreListener) {
            loadMoreListener.onPreLoad();
        }
    }

    public void showLoadingFooter() {
        // Set before the callback runs, so repeated last-item events during this load are ignored.
        loading = true;
        footerProgressBar.setVisibility(View.VISIBLE);
        footerTextView.setVisibility(View.VISIBLE);
        footerTextView.setText(FrameworkResourceIds.StringIds.framework_ui_loading_more);
    }

    public void updateFooterState() {
        loading = false;
        // With no more data the text is blanked but kept visible, so the footer keeps its height.
        if (!hasMore) {
            footerProgressBar.setVisibility(View.GONE);
            footerTextView.setVisibility(View.VISIBLE);
            footerTextView.setText("");
        }

        // The empty check runs second, so its text wins, e.g. hasMore false with no items shows
        // the none message rather than a blank footer.
        if (isListEmpty()) {
            footerProgressBar.setVisibility(View.GONE);
            footerTextView.setVisibility(View.VISIBLE);
            footerTextView.setText(FrameworkResourceIds.StringIds.framework_ui_loading_none);
        }
    }

    /**
     * 列表是否为空
     */
    private boolean isListEmpty() {
        // A null adapter counts as empty, so load-more and the footer text treat a list with no
        // adapter as having no items.
        return getRefreshableView().getAdapter() == null || getRefreshableView().getAdapter().isEmpty();
    }

    //可连动的浮层
    public void setCloneFloatViewBackground(Drawable d) {
        if (cloneFloatView != null) {
            cloneFloatView.setBackgroundDrawable(d);
        }
    }

    public void setCloneFloatTransparent() {
        if (cloneFloatView != null) {
            cloneFloatView.setBackgroundResource(FrameworkResourceIds.DrawableRes.framework_transparent_gray);
        }
    }

    private void hideCloneFloat() {
        // Swaps back to the anchor inside the header and hides its floating copy, so only one of
        // the two shows at a time.
        if (cloneFloatView == null || cloneFloatAnchor == null)
            return;
        cloneFloatAnchor.setVisibility(View.VISIBLE);
        cloneFloatView.setVisibility(View.GONE);
        if (cloneFloatVisibilityListener != null) {
            cloneFloatVisibilityListener.onVisibilityChanged(cloneFloatView, View.GONE);
        }
    }

    public void showCloneFloat() {
        if (cloneFloatView == null || cloneFloatAnchor == null)
            return;
        cloneFloatAnchor.setVisibility(View.GONE);
        cloneFloatView.setVisibility(View.VISIBLE);
        // On API levels above 18 with paddingForStatusBar set, the top padding equals the status
        // bar height, pushing the float's content below it.
        if (android.os.Build.VERSION.SDK_INT > 18 && paddingForStatusBar) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight(context);
            cloneFloatView.setPadding(0, statusBarHeight, 0, 0);
        }
        if (cloneFloatVisibilityListener != null) {
            cloneFloatVisibilityListener.onVisibilityChanged(cloneFloatView, View.VISIBLE);
        }
    }

    /**
     * 创建浮层
     *
     * @param hView        header view added to the list
     * @param anchorViewId the resource identify of the anchor inside {@param hView}. When this item disappeared from the screen,
     *                     cloneFloatView will show.
     * @param floatViewId  浮层的布局资源id
     * @param nodeViewGroup 浮层节点的根节点
     * @return View: 返回浮层，用于定制
     */
    public View attachCloneFloat(View hView, int anchorViewId, int floatViewId, RelativeLayout nodeViewGroup) {
        // The header becomes a list row, while the float goes into nodeViewGroup outside the list,
        // so the float does not move with scrolling.
        getRefreshableView().addHeaderView(hView);
        cloneFloatView = LayoutInflater.from(getContext()).inflate(floatViewId, null, false);
        headerView = hView;
        cloneFloatAnchor = hView.findViewById(anchorViewId);
        // A missing anchor is reported through Logger; if that returns, the anchor stays null and
        // the scroll handler and float helpers do nothing.
        if (cloneFloatAnchor == null) {
            Logger.throwRuntimeException("未找到浮层节点");
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nodeViewGroup.addView(cloneFloatView, params);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (cloneFloatView == null || cloneFloatAnchor == null)
                    return;
                // When the anchor fills the whole header, the float shows as soon as the first
                // visible row is past position 0.
                if (headerView.getHeight() == cloneFloatAnchor.getHeight()) {
                    if (firstVisibleItem == 0)
                        hideCloneFloat();
                    else
                        showCloneFloat();
                }
                else {
                    // The status bar height is subtracted only when the float is padded for it,
                    // matching the padding showCloneFloat applies.
                    int statusBarHeight = Build.VERSION.SDK_INT > 18 && paddingForStatusBar
                            ? DisplayUtil.getStatusBarHeight(context) : 0;
                    // With showLastSoundInfo the threshold drops to minus 44dp, so the header must
                    // scroll 44dp further before the float appears.
                    final float failOffset = showLastSoundInfo
                            ? -DisplayUtil.dp2px(context, 44) : 0;
                    // The float shows once the header's bottom, less the status bar, is within the
                    // anchor's height of the list top. Example: height 300, top -150, status bar
                    // 0, anchor 100, no offset gives 50, so the float stays hidden; at top -220 it
                    // gives -20, so it shows.
                    if (headerView.getHeight() + headerView.getTop() - statusBarHeight
                            - cloneFloatAnchor.getHeight() < failOffset) {
                        showCloneFloat();
                    }
                    else {
                        hideCloneFloat();
                    }
                }
            }
        });
        // Starts hidden so the anchor shows until the first scroll event decides otherwise.
        hideCloneFloat();
        return cloneFloatView;
    }


    public void setPaddingForStatusBar(boolean paddingForStatusBar) {
        this.paddingForStatusBar = paddingForStatusBar;
    }

    public void setOnCloneFloatViewVisibilityChangedCallback(CloneFloatVisibilityListener callback) {
        cloneFloatVisibilityListener = callback;
    }

    public void setIsShowLastSoundInfo(boolean isShowLastSoundInfo) {
        this.showLastSoundInfo = isShowLastSoundInfo;
    }

    public interface CloneFloatVisibilityListener {
        void onVisibilityChanged(View cloneFloatView, int visible);
    }

    /**
     * Updated on every down and move, so each move is measured from the previous event, not from
     * where the gesture began.
     */
    int lastY;
    int lastX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int y = (int) ev.getY();
        int x = (int) ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = lastY - y;
                int deltaX = lastX - x;
                lastY = y;
                lastX = x;
                // Reports only moves of more than 8 pixels since the last event that are more
                // vertical than horizontal, e.g. y going from 100 to 90 with x unchanged gives
                // deltaY 10, reported as 0.
                if (scrollDirectionListener != null && Math.abs(deltaY) > 8 && Math.abs(deltaY) > Math.abs(deltaX)) {
                    // 0: finger moved up, 1: finger moved down
                    if (deltaY >= 0) {
                        scrollDirectionListener.onDirectionChanged(0);
                    } else {
                        scrollDirectionListener.onDirectionChanged(1);
                    }
                }
                break;
        }
        // The event always goes on to normal dispatch, so direction reporting never consumes a
        // touch.
        return super.dispatchTouchEvent(ev);
    }

    //自定义上滑 下滑监听
    public interface ScrollDirectionListener {
        void onDirectionChanged(int direction);
    }

    private ScrollDirectionListener scrollDirectionListener;

    public void setOnScrollDirectionListener(ScrollDirectionListener scrollDirectionListener) {
        this.scrollDirectionListener = scrollDirectionListener;
    }

    public void setIsShowLoadingLabel(boolean isShow) {
        // Sets the option on both the pull header and the list's loading view so they show the
        // same behaviour.
        getHeaderLayout().setIsShowRefreshText(isShow);
        getListViewLoadingView().setIsShowRefreshText(isShow);
    }

    public void setIsRandomLabel(boolean isShow) {
        // Sets the option on both the header layout and the list's loading view.
        getHeaderLayout().setIsRandomRefresh(isShow);
        getListViewLoadingView().setIsRandomRefresh(isShow);
    }

    /**
     * Reads the flag as last set by setHasMore, setHasMoreNoFooterView or a pull-down.
     */
    public boolean getHasMore() {
        return hasMore;
    }
}
