// Stand-in for the PagerSlidingTabStrip library (com.astuetz, 1.0.1 API plus the app's fork members): a scrolling row of page titles over a ViewPager.
package com.astuetz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One TextView per page title; a tap selects that page, and a line under the current tab follows
 * the pager as it scrolls. updateActivateTab marks one tab (colour, bold, background); once
 * setTabSwitch(true) is called, every page change marks the new page's tab.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface TabBackgroundProvider {
        int getTabBackgroundResId(int position);
    }

    private final PageListener pageListener = new PageListener();
    private OnPageChangeListener delegatePageListener;

    private final LinearLayout tabsContainer;
    private final LinearLayout.LayoutParams defaultTabLayoutParams;
    private final LinearLayout.LayoutParams expandedTabLayoutParams;
    private ViewPager pager;

    private int tabCount;
    /**
     * The library saves this position in onSaveInstanceState and restores it; this stub keeps no
     * saved state.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private int activePosition = -1;

    private final Paint rectPaint;
    private int indicatorColor = 0xFFF86442;
    private int underlineColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int scrollOffset;
    private int lastScrollX = 0;

    private boolean shouldExpand = false;
    private boolean tabSwitch = false;
    private int tabPadding;
    private int tabTextSize;
    private int tabTextColor = 0xFF666666;
    private int tabBackgroundResId = 0;
    private TabBackgroundProvider tabBackgroundProvider;
    private ViewGroup disallowInterceptView;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs only reach the superclass here. The library's constructor also reads its own XML
     * attributes (indicator and underline colours and heights, tab padding, expansion and so on),
     * which this stub ignores, so only the built-in defaults and the setters apply.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(2);
        underlineHeight = dp(1);
        scrollOffset = dp(52);
        tabPadding = dp(24);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.setOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            addTextTab(i, title == null ? "" : title.toString());
        }
        updateTabStyles();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (pager != null) {
                    currentPosition = pager.getCurrentItem();
                    scrollToChild(currentPosition, 0);
                }
            }
        });
    }

    /**
     * Every tab here is a TextView. The library also builds image tabs when the adapter implements
     * its IconTabProvider interface, which this stub does not check.
     */
    private void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    pager.setCurrentItem(position);
                }
            }
        });
        tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setPadding(tabPadding, 0, tabPadding, 0);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                // The library also upper-cases each title here by default through its textAllCaps
                // option. This stub shows titles exactly as the adapter returns them.
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                boolean active = i == activePosition;
                tab.setTextColor(active ? indicatorColor : tabTextColor);
                tab.setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
                if (activePosition < 0) {
                    tab.setBackgroundResource(tabBackgroundResId);
                } else if (active) {
                    tab.setBackgroundResource(tabBackgroundProvider != null
                            ? tabBackgroundProvider.getTabBackgroundResId(i) : tabBackgroundResId);
                } else {
                    tab.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * Marks the tab at position as the active one (the others go back to the plain style).
     */
    public void updateActivateTab(int position) {
        activePosition = position;
        updateTabStyles();
    }

    public void setTabSwitch(boolean tabSwitch) {
        this.tabSwitch = tabSwitch;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }

    public void setTabBackgroundProvider(TabBackgroundProvider provider) {
        this.tabBackgroundProvider = provider;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        updateTabStyles();
    }

    public void setTextSizeId(int dimenResId) {
        this.tabTextSize = getResources().getDimensionPixelSize(dimenResId);
        updateTabStyles();
    }

    public void setTvBackgroundByPositionRes(int position, Bitmap bitmap) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            tab.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }

    /**
     * That view (and its parents) is kept from taking a touch that starts on the strip, so a
     * horizontal drag scrolls the tabs rather than the page around them.
     */
    public void setDisallowInterceptTouchEventView(ViewGroup view) {
        this.disallowInterceptView = view;
    }

    /**
     * Lets go of the pager, the listeners and the tabs.
     */
    public void realseRes() {
        if (pager != null) {
            pager.setOnPageChangeListener(null);
            pager = null;
        }
        delegatePageListener = null;
        tabBackgroundProvider = null;
        disallowInterceptView = null;
        tabsContainer.removeAllViews();
        tabCount = 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (disallowInterceptView != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
            disallowInterceptView.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        int height = getHeight();

        // The library also draws divider lines between the tabs. This stub draws only the
        // underline and the indicator.
        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
    }

    private class PageListener implements OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
            if (tabSwitch) {
                updateActivateTab(position);
            }
        }
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
