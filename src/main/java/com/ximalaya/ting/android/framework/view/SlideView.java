/*
 * The view wraps a chosen content layout over a dim background and turns horizontal drags into a
 * translation of its children. Touch events reach trackTouch from both onInterceptTouchEvent and
 * onTouchEvent. Those two paths share the down position, the trackable and dragging flags and one
 * VelocityTracker. Once dragging starts, interception returns true, so children stop receiving the
 * gesture. On release, animateTo runs a ValueAnimator that feeds setOffset on every frame and
 * calls finish when it ends on a close.
 */
package com.ximalaya.ting.android.framework.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ximalaya.ting.android.framework.FrameworkResourceIds;

/**
 * Page container that is dragged to the right to close: from the left edge, or from anywhere when
 * full slide is on. Let go past a third of the width, or with a fling to the right, and the page
 * slides out and the finish listener runs (without one, or when it returns false, the activity
 * finishes); otherwise it springs back. The uncovered strip is dimmed, fading as the page leaves.
 */
public class SlideView extends FrameLayout {

    /**
     * Returns true when it has dealt with the closed page itself.
     */
    public interface OnFinishListener {
        /**
         * Runs from the animator's end callback, when the content is already translated a full
         * width to the right.
         */
        boolean onFinish();
    }

    public interface OnSlideListener {
    }

    /**
     * Length in milliseconds of both the close and the spring-back animation, however far the page
     * still has to travel.
     */
    private static final int ANIM_DURATION = 250;
    /**
     * Width of the left strip where a drag may begin when full slide is off; at density 2 this is
     * 48 px.
     */
    private static final int EDGE_SIZE_DP = 24;

    /**
     * The only child created here, and the one getContentView hands out for the page's views; its
     * translationX is read on release as the current slide offset.
     */
    private final ViewGroup contentView;
    /**
     * Mutated in the constructor so that changing its alpha does not affect other users of the
     * same drawable resource; its alpha stays 0 while the page is at rest.
     */
    private final Drawable dimDrawable;
    /**
     * Horizontal distance in pixels a finger must move right before a drag begins.
     */
    private final int touchSlop;
    /**
     * Eight times the system's minimum fling speed, in pixels per second, so only a firm flick
     * closes a page that has not passed a third of the width.
     */
    private final int minFlingVelocity;
    private final int edgeSize;

    private boolean fullSlideAble = true;
    private boolean slideEnabled = true;
    private OnFinishListener onFinishListener;
    private OnSlideListener onSlideListener;

    /**
     * Set on ACTION_DOWN when this gesture may become a drag, and cleared on up or cancel; while
     * it is true, onTouchEvent claims the events.
     */
    private boolean trackable;
    /**
     * True once the finger has moved right past the slop; onInterceptTouchEvent returns it to take
     * the events away from children.
     */
    private boolean dragging;
    private float downX, downY;
    private VelocityTracker velocityTracker;
    /**
     * The last close or spring-back animation; a new down is not trackable while it runs.
     */
    private ValueAnimator animator;

    /**
     * A layoutType of 1 gives a RelativeLayout, 2 a vertical LinearLayout, and any other value a
     * FrameLayout; bg colours only the content, so the dim behind it stays separate.
     */
    public SlideView(Context context, int layoutType, @ColorRes int bg) {
        super(context);
        if (layoutType == 1) {
            contentView = new RelativeLayout(context);
        } else if (layoutType == 2) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            contentView = linearLayout;
        } else {
            contentView = new FrameLayout(context);
        }
        contentView.setBackgroundResource(bg);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dimDrawable = getResources().getDrawable(FrameworkResourceIds.DrawableRes.framework_shape_window_dim).mutate();
        dimDrawable.setAlpha(0);
        // The dim is this container's own background, so it shows only where the translated
        // content no longer covers it.
        setBackgroundDrawable(dimDrawable);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
        // The cast rounds down: 24 dp at density 1.5 is 36 px.
        edgeSize = (int) (EDGE_SIZE_DP * getResources().getDisplayMetrics().density);
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    /**
     * true: a drag may start anywhere on the page; false: only at the left edge.
     */
    public void setFullSlideAble(boolean fullSlideAble) {
        this.fullSlideAble = fullSlideAble;
    }

    /**
     * Turns the slide-to-close gesture on or off.
     */
    public void setSlide(boolean slide) {
        this.slideEnabled = slide;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * Sees every event first, including downs that a child will consume, and returns true only
     * after a drag has started; the following events then go to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideEnabled) {
            return false;
        }
        trackTouch(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slideEnabled) {
            return super.onTouchEvent(ev);
        }
        trackTouch(ev);
        // Claiming the gesture while trackable lets later moves reach this view even when no child
        // took the down.
        return trackable || super.onTouchEvent(ev);
    }

    private void trackTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // No drag may begin while an animation runs, and with full slide off only a down
                // within edgeSize of the left edge counts.
                trackable = (animator == null || !animator.isRunning()) && (fullSlideAble || downX <= edgeSize);
                // One tracker is kept while the view is attached and cleared at each down.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.clear();
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!trackable) {
                    break;
                }
                velocityTracker.addMovement(ev);
                float dx = ev.getX() - downX;
                // A drag starts only to the right, and only when horizontal travel exceeds
                // vertical, which leaves vertical scrolling to children. With touchSlop 16, dx 20
                // and dy 25 the drag does not start on this move.
                if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) {
                        // Stops scrolling ancestors from taking the rest of the gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // Movement back past the start point clamps to 0, so the page never moves left
                    // of its resting place.
                    setOffset(Math.max(0, dx));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.addMovement(ev);
                    // A unit of 1000 gives pixels per second, the same unit as minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    // A cancel never counts as a fling; it closes only if the page is already past
                    // a third of the width.
                    boolean fling = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && velocityTracker.getXVelocity() > minFlingVelocity;
                    // With width 1080, an offset of 400 exceeds 360 and closes; an offset of 300
                    // released slowly springs back to 0.
                    boolean close = fling || contentView.getTranslationX() > getWidth() / 3f;
                    animateTo(close ? getWidth() : 0, close);
                }
                dragging = false;
                trackable = false;
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            // Released here, and obtained again on the next down.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void setOffset(float offset) {
        // Every child moves, not only contentView.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(offset);
        }
        int width = getWidth();
        // Alpha falls linearly with the offset to 0 at full width: width 1000 and offset 250 give
        // 255 × 0.75 = 191. An offset of 0 or an unmeasured view gives 0.
        dimDrawable.setAlpha(width > 0 && offset > 0 ? (int) (255 * (1 - Math.min(offset, width) / width)) : 0);
        invalidate();
    }

    private void animateTo(final float target, final boolean close) {
        // Starts from the current translation, so a release halfway covers only the remaining
        // distance in the same fixed duration.
        animator = ValueAnimator.ofFloat(contentView.getTranslationX(), target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (close) {
                    finish();
                }
            }
        });
        animator.start();
    }

    private void finish() {
        if (onFinishListener == null || !onFinishListener.onFinish()) {
            Context context = getContext();
            // Any other context finishes nothing.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
