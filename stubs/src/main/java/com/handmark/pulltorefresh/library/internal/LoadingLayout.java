// Stand-in for the PullToRefresh library's LoadingLayout: the row shown while pulling and refreshing.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Random;

public class LoadingLayout extends FrameLayout {

    private static final String[] PULL_LABELS = {"下拉可以刷新", "上拉加载更多"};
    private static final String[] RELEASE_LABELS = {"松开立即刷新", "松开加载更多"};
    private static final String[] REFRESHING_LABELS = {"正在刷新…", "正在加载…", "精彩内容马上呈现…"};

    private final ProgressBar progressBar;
    private final TextView label;
    private final boolean fromEnd;
    private final Random random = new Random();
    private boolean randomRefresh = false;

    /**
     * fromEnd: the row sits under the content (pull up) instead of above it (pull down).
     */
    public LoadingLayout(Context context, boolean fromEnd) {
        super(context);
        this.fromEnd = fromEnd;
        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(Gravity.CENTER_VERTICAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        inner.addView(progressBar);
        label = new TextView(context);
        label.setTextColor(Color.GRAY);
        label.setPadding(dp(8), 0, 0, 0);
        inner.addView(label);
        addView(inner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        reset();
    }

    /**
     * Height the row is laid out with.
     */
    public int getContentSize() {
        // A fixed 56 dp scaled by screen density (56 dp at density 2 gives 112 px); the library
        // instead returns the inner layout's current height, or its width when horizontal.
        return dp(56);
    }

    public void setIsShowRefreshText(boolean show) {
        label.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * With this on, each refresh shows one of several refreshing labels, picked at random.
     */
    public void setIsRandomRefresh(boolean random) {
        randomRefresh = random;
    }

    public void pullToRefresh() {
        progressBar.setVisibility(View.GONE);
        label.setText(PULL_LABELS[fromEnd ? 1 : 0]);
    }

    public void releaseToRefresh() {
        label.setText(RELEASE_LABELS[fromEnd ? 1 : 0]);
    }

    public void refreshing() {
        progressBar.setVisibility(View.VISIBLE);
        if (randomRefresh) {
            label.setText(REFRESHING_LABELS[random.nextInt(REFRESHING_LABELS.length)]);
        } else {
            label.setText(REFRESHING_LABELS[fromEnd ? 1 : 0]);
        }
    }

    public void reset() {
        pullToRefresh();
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
