// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh): pull a scrolling view past its top or bottom edge to refresh.
package com.handmark.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * A vertical LinearLayout of header row, refreshable view and footer row. The rows sit outside
 * the visible area (negative padding); pulling scrolls them in, releasing past a row's height
 * starts a refresh, and onRefreshComplete scrolls them out again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 200;

    public enum Mode {
        /**
         * The library also has MANUAL_REFRESH_ONLY, where the gesture is off and only
         * setRefreshing starts a refresh; this stub has no such mode.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullToRefresh() {
            return this != DISABLED;
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private boolean overScrollEnabled = true;
    private boolean scrollingWhileRefreshingEnabled = false;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private final int touchSlop;
    private float initialY, lastX, lastY;
    private boolean beingDragged;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, mode, AnimationStyle.ROTATE);
    }

    /**
     * animStyle is ignored here. In the library it chooses between the rotating and the flipping
     * loading row.
     */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.mode = mode;
        init(context, null);
    }

    /**
     * attrs only reach createRefreshableView. The library also reads its own XML attributes here
     * (mode, animation style, drawables and so on), which this stub ignores.
     */
    private void init(Context context, AttributeSet attrs) {
        // This stub is always vertical. The library asks each subclass for its pull direction, so
        // horizontal scrolling views pull sideways there.
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        headerLayout = new LoadingLayout(context, false);
        footerLayout = new LoadingLayout(context, true);
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, headerLayout.getContentSize()));
        addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, footerLayout.getContentSize()));
        updateUIForMode();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    protected LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    protected LoadingLayout getFooterLayout() {
        return footerLayout;
    }

    public Mode getMode() {
        return mode;
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setMode(Mode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            updateUIForMode();
        }
    }

    public void setPullToRefreshEnabled(boolean enable) {
        setMode(enable ? Mode.PULL_FROM_START : Mode.DISABLED);
    }

    /**
     * Kept for callers; the library's bounce of the loading row after a fling into the edge is
     * not reproduced (the app's lists all turn it off).
     */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
        overScrollEnabled = enabled;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshingEnabled = enabled;
    }

    public boolean isScrollingWhileRefreshingEnabled() {
        return scrollingWhileRefreshingEnabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * Starts a refresh as if the user had pulled from the current side; doScroll shows the row
     * first, and the listener is called once it is shown.
     */
    public void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            setState(State.REFRESHING, doScroll);
        }
    }

    public void setRefreshing(Mode mode) {
        if (!isRefreshing()) {
            currentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
            setState(State.REFRESHING, true);
        }
    }

    public void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET, false);
        }
    }

    private void updateUIForMode() {
        headerLayout.setVisibility(mode.showHeaderLoadingLayout() ? View.VISIBLE : View.GONE);
        footerLayout.setVisibility(mode.showFooterLoadingLayout() ? View.VISIBLE : View.GONE);
        int top = mode.showHeaderLoadingLayout() ? -headerLayout.getContentSize() : 0;
        int bottom = mode.showFooterLoadingLayout() ? -footerLayout.getContentSize() : 0;
        setPadding(0, top, 0, bottom);
        currentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
        if (!isRefreshing()) {
            scrollTo(0, 0);
        }
    }

    private boolean isReadyForPull() {
        return (mode.showHeaderLoadingLayout() && isReadyForPullStart())
                || (mode.showFooterLoadingLayout() && isReadyForPullEnd());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mode.permitsPullToRefresh()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    lastY = initialY = event.getY();
                    lastX = event.getX();
                    beingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrollingWhileRefreshingEnabled && isRefreshing()) {
                    return true;
                }
                if (isReadyForPull()) {
                    float diff = event.getY() - lastY;
                    float oppositeDiff = event.getX() - lastX;
                    if (Math.abs(diff) > touchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
                        if (mode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            currentMode = Mode.PULL_FROM_START;
                            beingDragged = true;
                        } else if (mode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            currentMode = Mode.PULL_FROM_END;
                            beingDragged = true;
                        }
                        if (beingDragged) {
                            lastY = event.getY();
                            lastX = event.getX();
                        }
                    }
                }
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mode.permitsPullToRefresh()) {
            return false;
        }
        if (!scrollingWhileRefreshingEnabled && isRefreshing()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    lastY = initialY = event.getY();
                    lastX = event.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    lastX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH
                            && (onRefreshListener != null || onRefreshListener2 != null)) {
                        setState(State.REFRESHING, true);
                    } else if (isRefreshing()) {
                        smoothScrollTo(0, null);
                    } else {
                        setState(State.RESET, false);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent() {
        int value;
        int size;
        if (currentMode == Mode.PULL_FROM_END) {
            value = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
            size = footerLayout.getContentSize();
        } else {
            value = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
            size = headerLayout.getContentSize();
        }
        scrollTo(0, value);
        // On every move the library also passes the pull distance, as a fraction of the row's
        // size, to the loading row, so its indicator turns or flips with the finger. This stub
        // calls the row only when the state changes.
        if (value != 0 && !isRefreshing()) {
            LoadingLayout layout = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
            if (state != State.PULL_TO_REFRESH && size >= Math.abs(value)) {
                state = State.PULL_TO_REFRESH;
                layout.pullToRefresh();
            } else if (state == State.PULL_TO_REFRESH && size < Math.abs(value)) {
                state = State.RELEASE_TO_REFRESH;
                layout.releaseToRefresh();
            }
        }
    }

    private void setState(State newState, boolean doScroll) {
        state = newState;
        if (newState == State.RESET) {
            onReset();
        } else if (newState == State.REFRESHING) {
            onRefreshing(doScroll);
        }
    }

    /**
     * Shows the refreshing row for the current side and calls the listener; with doScroll the
     * call waits until the row has scrolled into view.
     */
    protected void onRefreshing(boolean doScroll) {
        boolean fromEnd = currentMode == Mode.PULL_FROM_END;
        LoadingLayout layout = fromEnd ? footerLayout : headerLayout;
        layout.refreshing();
        if (doScroll && layout.getVisibility() == View.VISIBLE) {
            smoothScrollTo(fromEnd ? layout.getContentSize() : -layout.getContentSize(), new Runnable() {
                @Override
                public void run() {
                    callRefreshListener();
                }
            });
        } else {
            callRefreshListener();
        }
    }

    protected void onReset() {
        beingDragged = false;
        headerLayout.reset();
        footerLayout.reset();
        smoothScrollTo(0, null);
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    /**
     * The library runs this scroll with its own runnable and a decelerating curve. Here a
     * ValueAnimator runs it with its default interpolator.
     */
    protected final void smoothScrollTo(int y, final Runnable onDone) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        if (getScrollY() == y) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && onDone != null) {
                    onDone.run();
                }
            }
        });
        scrollAnimator.start();
    }
}
