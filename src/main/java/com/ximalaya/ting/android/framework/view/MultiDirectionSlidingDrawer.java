/*
 * Implements a drawer whose pull-down panel slides over a content view, vertically or
 * horizontally, by scrolling the panel's contents rather than moving the panel itself. The panel's
 * scroll offset runs from slideDistance (closed, contents scrolled out of view) down to 0
 * (opened). onLayout derives slideDistance, the first dispatchDraw parks the panel at the closed
 * offset, and a dim ImageView drawn beneath the panel fades with that offset. Interception hands
 * taps below an opened panel, and drags mainly along the sliding axis, to onTouchEvent, which
 * follows the finger and on release flings or snaps to an end with a Scroller that computeScroll
 * advances frame by frame. Each transition started inside the class sets the opened and closed
 * flags together and reports to an optional Callback2.
 */
package com.ximalaya.ting.android.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.ximalaya.ting.android.framework.FrameworkResourceIds;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;

/**
 * 支持多方向滑动和手势控制的抽屉控件
 */
public class MultiDirectionSlidingDrawer extends FrameLayout {
    /**
     * Fallback id that onFinishInflate uses to find the content view when no child carries the
     * content tag; because it is static, changing it affects every drawer inflated afterwards.
     */
    public static int contentViewId = FrameworkResourceIds.IdRes.framework_content;

    /**
     * Callbacks for drag start and open/close state changes.
     */
    public static interface Callback2 {
        /**
         * drag start
         */
        void onDragStart();

        /**
         * Invoked when the drawer becomes opened.
         */
        void onOpened();

        /**
         * Invoked when the drawer becomes closed.
         */
        void onClosed();
    }
    
    /**
     * Each constructor ends in init, so the default scroller and the dim view exist before
     * inflation adds any children.
     */
    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiDirectionSlidingDrawer(Context context) {
        super(context);
        init(context);
    }


    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The check runs before the child is added, so it rejects the call once more than three
        // children are attached; the dim view inserted in onFinishInflate counts toward that
        // total.
        if (getChildCount() > 3) {
            throw new IllegalArgumentException("The widget only and must only have 2 child views");
        }
        super.addView(child, index, params);
    }

    /**
     * The shadow opacity is the revealed fraction of the slide times SHADOW_ALPHA: with
     * slideDistance 800 and scroll 200, the offset is 600/800 = 0.75 and the alpha is 150. Fully
     * closed gives 0 and fully open gives 200. For an orientation other than 0 or 1 the offset
     * stays 0.
     */
    private void updateShadowAlpha() {
        float offset = 0f;
        switch (orientation) {
            case 0:
                offset = (float) (slideDistance - pullDownView.getScrollY()) / slideDistance;
                break;
            case 1:
                offset = (float) (slideDistance - pullDownView.getScrollX()) / slideDistance;
        }

        shadowView.setAlpha((int) (offset * SHADOW_ALPHA));
    }

    /**
     * Starts a zero-duration scroll to the closed offset, so the first computeScroll after
     * invalidate jumps straight there. The flags and onClosed are updated at once, before the
     * panel has moved.
     */
    public void animateClose() {
        scroller = new Scroller(getContext(), new AccelerateInterpolator());
        switch (orientation) {
            case 0:
                scroller.startScroll(0, pullDownView.getScrollY(), 0, slideDistance - pullDownView.getScrollY(), 0);
                break;
            case 1:
                scroller.startScroll(pullDownView.getScrollX(), 0, slideDistance - pullDownView.getScrollX(), 0, 0);
                break;
        }
        opened = false;
        if (null != callback) {
            callback.onClosed();
        }
        setClosed(true);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Runs only while the current Scroller still reports progress, so nothing moves once an
        // animation ends. The extra invalidate keeps frames coming until it does.
        if (scroller.computeScrollOffset()) {
            switch (orientation) {
                case 0:
                    pullDownView.scrollTo(0, scroller.getCurrY());
                    break;
                case 1:
                    pullDownView.scrollTo(scroller.getCurrX(), 0);
                    break;
            }

            updateShadowAlpha();
            invalidate();
        }
    }

    /**
     * When true and the drawer is not opened, interception goes straight back to FrameLayout's
     * handling, leaving gestures to the children.
     */
    public void setDelegateIntercept(boolean delegateIntercept) {
        this.delegateIntercept = delegateIntercept;
    }

    protected void dispatchDraw(Canvas canvas) {
        // slideDistance is already set by onLayout at this point, so the first draw shows the
        // panel closed. For an orientation other than 0 or 1 the flag stays false and the check
        // repeats on every draw.
        if (!positionInitialized) {
            switch (orientation) {
                case 0:
                    pullDownView.scrollTo(0, slideDistance);
                    positionInitialized = true;
                    break;
                case 1:
                    pullDownView.scrollTo(slideDistance, 0);
                    positionInitialized = true;
                    break;
            }
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Changes only the flag that interception reads; opened is left unchanged.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    private void init(Context context) {

        // The touch slop sets the drag distance interception needs. The plain Scroller keeps
        // computeScroll working before any animation has been started, and alpha 0 matches the
        // closed starting state.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        shadowView = new ImageView(context);
        shadowView.setImageResource(FrameworkResourceIds.DrawableRes.framework_shape_window_dim);
        shadowView.setAlpha(0);
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Tags take priority over the framework ids. Inserting the dim view at index 1 makes it
        // draw above the first child and below any child added later.
        pullDownView = findViewWithTag("pull_down_content_view");
        contentView = findViewWithTag("content_view");
        if (null == pullDownView) {
            pullDownView = findViewById(FrameworkResourceIds.IdRes.framework_pulldown_widget);
        }
        if (null == contentView) {
            contentView = findViewById(contentViewId);
        }

        addView(shadowView, 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With delegation on, a drawer that is not opened never steals touches from its children.
        if (delegateIntercept && !opened) {
            return super.onInterceptTouchEvent(ev);
        }

        // Returning true hands the rest of the gesture to onTouchEvent.
        boolean ret = true;
        switch (orientation) {
            case 0:
                // The panel is fully open and the touch lands below it, in the margin strip.
                // edgeTouched makes the release in onTouchEvent close the drawer.
                if (pullDownView.getScrollY() == 0 && ev.getY() > pullDownView.getHeight()) {
                    edgeTouched = true;
                    return ret;
                }
                break;
            case 1:
                if (pullDownView.getScrollX() == 0 && ev.getX() > pullDownView.getWidth()) {
                    edgeTouched = true;
                    return ret;
                }
                break;
        }

        // Drag detection is active only while closed, or in every state when alwaysGestureControl
        // is set.
        if (closed || alwaysGestureControl) {
            float currentX = ev.getX();
            float currentY = ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchX = currentX;
                    lastTouchY = currentY;

                    // A touch that lands while an animation is still running is taken over at
                    // once, and onTouchEvent aborts the animation.
                    if (!scroller.isFinished()) {
                        return ret;
                    }
                } break;

                case MotionEvent.ACTION_MOVE: {
                    switch (orientation) {
                        case 0:
                            // lastTouch is not updated on MOVE here, so distances are measured
                            // from the down point. With a touch slop of 16, a drag of dy 20 and dx
                            // 5 is intercepted, while dy 20 and dx 25 is left to the children.
                            if (Math.abs(currentY - lastTouchY) > Math.abs(currentX - lastTouchX)
                                    && Math.abs(currentY - lastTouchY) > touchSlop) {
                                return ret;
                            }
                            break;
                        case 1:
                            if (Math.abs(currentX - lastTouchX) > Math.abs(currentY - lastTouchY)
                                    && Math.abs(currentX - lastTouchX) > touchSlop) {
                                return ret;
                            }
                            break;
                    }
                } break;
            }

            // Both paths fall back to the default, which lets children keep the event.
            return super.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count > 3) {
            throw new IllegalArgumentException("The widget only and must only have 2 child views");
        }

        // GONE children get no bounds. Children other than the panel, the content and the dim view
        // are not positioned by this loop.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            if (child == pullDownView) {
                switch (orientation) {
                    case 0: {
                        child.layout(l, 0, l + child.getMeasuredWidth(), child.getMeasuredHeight());
                        break;
                    }
                    case 1: {
                        // Horizontally, the panel's right edge stops pullDownMarginBottom short of
                        // the drawer's right edge, leaving the strip where edge taps are detected.
                        child.layout(l, 0, r - pullDownMarginBottom, child.getMeasuredHeight());
                        break;
                    }
                }
            } else if (child == contentView) {
                child.layout(l, 0, l + child.getMeasuredWidth(), child.getMeasuredHeight());
            } else if (child == shadowView) {
                // The dim view spans the drawer's full width and measured height, whatever the
                // panel size.
                shadowView.layout(l, 0, r, getMeasuredHeight());
            }
        }

        // Computed only while still zero, so a value from setUpDistance, or from an earlier
        // layout, is kept. With a height of 1920 and a margin of 200, the vertical slide is 1720
        // px.
        if (slideDistance == 0) {
            switch (orientation) {
                case 0:
                    slideDistance = getHeight() - pullDownMarginBottom;
                    break;
                case 1:
                    slideDistance = getWidth() - pullDownMarginBottom;
                    break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures every child first; the panel is then measured again so that its size
        // along the sliding axis is exactly the drawer size minus the margin.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The panel must already be found or set before the first measure pass, or the drawer
        // cannot lay itself out.
        if (pullDownView == null) {
            throw new IllegalArgumentException("Pull down panel can't be null");
        }
        switch (orientation) {
            case 0:
                pullDownView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height - pullDownMarginBottom,
                        MeasureSpec.EXACTLY));
                break;
            case 1:
                pullDownView.measure(MeasureSpec.makeMeasureSpec(width - pullDownMarginBottom, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        // The tracker is obtained on first use and reused for later gestures.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running animation, leaving the panel where it currently
                // is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                if (null != callback) {
                    callback.onDragStart();
                }
                lastTouchX = currentX;
                lastTouchY = currentY;
                break;

            case MotionEvent.ACTION_MOVE: {
                // Offsets are last position minus current position: a finger moving down or right
                // gives a negative offset, which lowers the scroll and opens the panel.
                float yOffset = lastTouchY - currentY;
                float xOffset = lastTouchX - currentX;
                lastTouchX = currentX;
                lastTouchY = currentY;

                switch (orientation) {
                    case 0: {
                        // Already at an end and pushing further: nothing moves. The return value
                        // tells the dispatcher whether this was an edge tap.
                        if (pullDownView.getScrollY() <= 0 && yOffset < 0f || pullDownView.getScrollY() >= slideDistance
                                && yOffset > 0f) {
                            return edgeTouched;
                        } else if (pullDownView.getScrollY() + yOffset <= 0 && yOffset < 0f) {
                            yOffset = -pullDownView.getScrollY();
                            opened = true;
                            if (null != callback) {
                                callback.onOpened();
                            }
                            setClosed(false);
                        } else if (pullDownView.getScrollY() + yOffset >= slideDistance && yOffset > 0f) {
                            yOffset = slideDistance - pullDownView.getScrollY();
                            opened = false;
                            if (null != callback) {
                                callback.onClosed();
                            }
                            setClosed(true);

                        }
                        // The int cast drops any fraction of a pixel in each step.
                        pullDownView.scrollBy(0, (int) yOffset);
                        updateShadowAlpha();
                    } break;
                    case 1: {
                        // The horizontal branch repeats the vertical logic using scrollX and
                        // xOffset.
                        if (pullDownView.getScrollX() <= 0 && xOffset < 0f || pullDownView.getScrollX() >= slideDistance
                                && xOffset > 0f) {
                            return edgeTouched;
                        } else if (pullDownView.getScrollX() + xOffset <= 0 && xOffset < 0f) {
                            xOffset = -pullDownView.getScrollX();
                            opened = true;
                            if (null != callback) {
                                callback.onOpened();
                            }
                            setClosed(false);
                        } else if (pullDownView.getScrollX() + xOffset >= slideDistance && xOffset > 0f) {
                            xOffset = slideDistance - pullDownView.getScrollX();
                            opened = false;
                            if (null != callback) {
                                callback.onClosed();
                            }
                            setClosed(true);
                        }
                        pullDownView.scrollBy((int) xOffset, 0);
                        updateShadowAlpha();
                    } break;
                }
            } break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // An edge tap always closes the drawer on release, whatever the velocity, and
                // consumes the event.
                if (edgeTouched) {
                    animateClose();
                    edgeTouched = false;
                    return true;
                }

                lastTouchX = lastTouchY = 0;
                // Velocity is in pixels per second. Positive values mean the finger moved down or
                // right, which is the opening direction.
                velocityTracker.computeCurrentVelocity(1000);
                int yVelocity = (int) velocityTracker.getYVelocity();// px/s
                int xVelocity = (int) velocityTracker.getXVelocity();
                switch (orientation) {
                    case 0:
                        // A fling faster than 300 px/s opens the drawer. The duration scales with
                        // the distance left, up to 400 ms for a full slide: with scroll 860 and
                        // slideDistance 1720, it is 860*400/1720 = 200 ms.
                        if (yVelocity > 300) {
                            if (pullDownView.getScrollY() > 0) {
                                scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
                                scroller.startScroll(0, pullDownView.getScrollY(), 0, -pullDownView.getScrollY(),
                                        pullDownView.getScrollY() * 400 / slideDistance);
                                opened = true;
                                if (null != callback) {
                                    callback.onOpened();
                                }

                                setClosed(false);
                                invalidate();
                            }
                        }
                        else if (yVelocity < -300) {
                            if (pullDownView.getScrollY() < slideDistance) {
                                scroller = new Scroller(getContext(), new AccelerateInterpolator());
                                scroller.startScroll(0, pullDownView.getScrollY(), 0, slideDistance
                                        - pullDownView.getScrollY(), (slideDistance - pullDownView.getScrollY()) * 400 / slideDistance);
                                opened = false;
                                if (null != callback) {
                                    callback.onClosed();
                                }
                                setClosed(true);
                                invalidate();
                            }
                        }
                        else {
                            // Slow releases snap by position. If less than a quarter of the slide
                            // is revealed, the drawer closes; otherwise it opens. With
                            // slideDistance 1720 the threshold is 1290: scroll 1400 closes in
                            // 320*400/1720 = 74 ms, and scroll 1000 opens in 232 ms.
                            if (pullDownView.getScrollY() > slideDistance - (slideDistance >> 2)) {
                                if (pullDownView.getScrollY() < slideDistance) {
                                    scroller = new Scroller(getContext(), new AccelerateInterpolator());
                                    scroller.startScroll(0, pullDownView.getScrollY(), 0, slideDistance
                                            - pullDownView.getScrollY(), (slideDistance - pullDownView.getScrollY()) * 400 / slideDistance);
                                    opened = false;
                                    if (null != callback) {
                                        callback.onClosed();
                                    }

                                    setClosed(true);
                                    invalidate();
                                }
                            }
                            else {
                                if (pullDownView.getScrollY() > 0) {
                                    scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
                                    scroller.startScroll(0, pullDownView.getScrollY(), 0, -pullDownView.getScrollY(),
                                            pullDownView.getScrollY() * 400 / slideDistance);
                                    opened = true;
                                    if (null != callback) {
                                        callback.onOpened();
                                    }
                                    setClosed(false);
                                    invalidate();
                                }
                            }
                        }
                        break;
                    case 1:
                        // The horizontal release logic mirrors the vertical one using scrollX and
                        // the x velocity.
                        if (xVelocity > 300) {
                            if (pullDownView.getScrollX() > 0) {
                                scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
                                scroller.startScroll(pullDownView.getScrollX(), 0, -pullDownView.getScrollX(), 0,
                                        pullDownView.getScrollX() * 400 / slideDistance);
                                opened = true;
                                if (null != callback) {
                                    callback.onOpened();
                                }
                                setClosed(false);
                                invalidate();
                            }
                        }
                        else if (xVelocity < -300) {
                            if (pullDownView.getScrollX() < slideDistance) {
                                scroller = new Scroller(getContext(), new AccelerateInterpolator());
                                scroller.startScroll(pullDownView.getScrollX(), 0, slideDistance - pullDownView.getScrollX(), 0,
                                        (slideDistance - pullDownView.getScrollX()) * 400 / slideDistance);
                                opened = false;
                                if (null != callback) {
                                    callback.onClosed();
                                }
                                setClosed(true);
                                invalidate();
                            }
                        }
                        else {
                            if (pullDownView.getScrollX() > slideDistance - (slideDistance >> 2)) {
                                if (pullDownView.getScrollX() < slideDistance) {
                                    scroller = new Scroller(getContext(), new AccelerateInterpolator());
                                    scroller.startScroll(pullDownView.getScrollX(), 0, slideDistance - pullDownView.getScrollX(), 0,
                                            (slideDistance - pullDownView.getScrollX()) * 400 / slideDistance);
                                    opened = false;
                                    if (null != callback) {
                                        callback.onClosed();
                                    }
                                    setClosed(true);
                                    invalidate();
                                }
                            }
                            else {
                                if (pullDownView.getScrollX() > 0) {
                                    scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
                                    scroller.startScroll(pullDownView.getScrollX(), 0, -pullDownView.getScrollX(), 0,
                                            pullDownView.getScrollX() * 400 / slideDistance);
                                    opened = true;
                                    if (null != callback) {
                                        callback.onOpened();
                                    }
                                    setClosed(false);
                                    invalidate();
                                }
                            }
                        }
                        break;
                }

                break;
        }

        // The drawer consumes every event it receives, including those it does not act on.
        return true;
    }

    /**
     * Starts a zero-duration jump to offset 0, applied on the next computeScroll, and reports
     * opened immediately.
     */
    public void animateOpen() {
        scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
        switch (orientation) {
            case 0:
                scroller.startScroll(0, pullDownView.getScrollY(), 0, -pullDownView.getScrollY(), 0);
                break;
            case 1:
                scroller.startScroll(pullDownView.getScrollX(), 0, -pullDownView.getScrollX(), 0, 0);
                break;
        }
        opened = true;
        if (null != callback) {
            callback.onOpened();
        }
        setClosed(false);
        invalidate();
    }

    /**
     * 设置是否总是手势控制
     * 
     * @param control
     */
    public void setAlwaysGesureControl(boolean control) {
        // When true, interception by drag direction also applies while opened, not only while
        // closed.
        alwaysGestureControl = control;
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }


    /**
     * The new content view is appended last, so it draws above the existing children unless
     * setPullDownContentView reorders them afterwards.
     */
    public void setContentView(View contentView) {
        if (null != this.contentView) {
            removeView(this.contentView);
        }
        this.contentView = contentView;
        addView(contentView);
    }

    /**
     * Only 0 (vertical) and 1 (horizontal) are handled by the orientation switches; any other
     * value leaves the panel unmoved.
     */
    public void setFrom(int from) {
        orientation = from;
    }

    
    /**
     * When a content view exists, the dim view is moved to index 1 and the panel to index 2, so
     * the panel draws over the dim view. Without a content view, the panel is simply appended.
     */
    public void setPullDownContentView(View pullDownContentView) {
        if (null != this.pullDownView) {
            removeView(this.pullDownView);
        }
        this.pullDownView = pullDownContentView;
        if (contentView != null) {
            removeView(shadowView);
            addView(shadowView, 1);
            addView(this.pullDownView, 2);
        }else{
            addView(pullDownContentView);
        }
    }

    public void setPullDownViewMarginBottom(int margin) {
        // requestLayout re-measures the panel, but slideDistance follows the margin only while it
        // is still zero, so after the first layout it keeps its old value.
        pullDownMarginBottom = margin;
        requestLayout();
    }

    /**
     * 设置滑动距离
     * 
     * @param distance
     */
    public void setUpDistance(int distance) {
        // No layout is requested; the new distance is read by the next drag, animation or shadow
        // update. If set before the first layout, onLayout keeps it.
        slideDistance = distance;
    }

    public void setPullDownViewHeight(int pullDownHeight) {
        // Heights not smaller than the screen's long side are ignored, keeping the previous value,
        // which starts at -1.
        if (pullDownHeight < DisplayUtil.getScreenLongSide(getContext())) {
            this.pullDownHeight = pullDownHeight;
        }
    }

    private ImageView shadowView;
    /**
     * Set by interception for a tap below an opened panel and cleared on release in onTouchEvent.
     */
    private boolean edgeTouched;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * opened and closed are changed together by every transition inside the class; interception
     * reads closed, and the delegation check reads opened.
     */
    private boolean opened = false;
    private boolean closed = true;
    private VelocityTracker velocityTracker;
    private boolean alwaysGestureControl = false;
    /**
     * Replaced by a new instance for each animation, with an interpolator chosen by direction;
     * computeScroll always reads the current instance.
     */
    private Scroller scroller;
    private int touchSlop;
    private View contentView;
    private View pullDownView;
    /**
     * The scroll offset of the fully closed panel, and the denominator for the shadow and duration
     * math, so it must be nonzero before a drag or animation.
     */
    private int slideDistance;
    /**
     * Space along the sliding axis that the panel leaves uncovered; it is subtracted both when
     * measuring the panel and when deriving slideDistance.
     */
    private int pullDownMarginBottom;
    // 0: slides vertically, 1: slides horizontally
    private int orientation = 0;
    private boolean delegateIntercept = false;
    private Callback2 callback;
    /**
     * Set by the first dispatchDraw once the panel is parked at the closed offset.
     */
    private boolean positionInitialized;
    private int pullDownHeight = -1;

    /**
     * Maximum dim-view alpha on the 0 to 255 scale, reached when the panel is fully open.
     */
    private static int SHADOW_ALPHA = 200;
}
