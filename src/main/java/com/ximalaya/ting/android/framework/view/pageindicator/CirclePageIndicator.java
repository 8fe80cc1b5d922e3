/*
 * Draws count evenly spaced dots centred in the padded area and sizes the view to fit them.
 * setViewPager takes the pager's page-change listener slot, so page events arrive here first.
 * onPageSelected stores the position and redraws, and every callback is then passed on to the
 * listener set here. The dot count is read again by getDotCount on every measure and draw.
 */
package com.ximalaya.ting.android.framework.view.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, the current page's dot filled. It becomes the pager's page
 * listener and passes the events on to the one set here. For a circular pager (a huge page count
 * over a few real pages) setPagerRealCount gives the number of dots, and page n lights dot
 * n % count.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Unselected dots: white at alpha 0x66. Selected dots use fillPaint in opaque white.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, 3 dp; at density 3 this is 9 px.
     */
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int realCount = 0;
    /**
     * The raw pager position, which on a circular pager can be far above the dot count; it is
     * reduced modulo the count only when drawing.
     */
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x66FFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager view) {
        // Setting the same pager again is ignored, so the listener is not reset and currentPage is
        // not read again.
        if (viewPager == view) {
            return;
        }
        // An adapter is required up front because getDotCount falls back to its count when no real
        // count is set.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        // Replaces any listener the pager had. To keep receiving events, pass the earlier listener
        // to setOnPageChangeListener here.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // The dot count may have changed, so the view is measured again.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Number of dots for a circular pager; 0 uses the adapter's count.
     */
    public void setPagerRealCount(int count) {
        realCount = count;
        requestLayout();
        invalidate();
    }

    private int getDotCount() {
        if (realCount > 0) {
            return realCount;
        }
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        if (count == 0) {
            return;
        }
        // Dot centres are 3r apart, leaving a gap of r between dots. With r 9 and count 4,
        // rowWidth is 27 × 3 + 18 = 99, and left is the first dot's centre: half the spare width
        // plus r.
        float spacing = radius * 3;
        float rowWidth = spacing * (count - 1) + radius * 2;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Position 1003 with count 4 lights dot 3.
        int selected = currentPage % count;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, radius, i == selected ? fillPaint : pagePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        // Matches rowWidth: 2r per dot plus r per gap, so count 4 and r 9 give 72 + 27 + 1 = 100
        // px plus padding. The max keeps count 0 from subtracting a gap, and the extra 1 covers
        // the truncation.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        // resolveSize lets an exact or a smaller limit from the parent win.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
