package com.ximalaya.ting.android.framework.fragment;

import android.os.Bundle;
import android.view.View;

import com.ximalaya.ting.android.framework.FrameworkResourceIds;

/**
 * A page for the framework tests: the framework's plain layout, no state views, and a count of its loads.
 */
public class TestPage extends SlideBackFragment {
    public int loads;

    public TestPage() {
    }

    public TestPage(boolean slideMode) {
        super(slideMode, null);
    }

    @Override
    public int getLayoutId() {
        return FrameworkResourceIds.LayoutRes.framework_act_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected View createLoadingView() {
        return null;
    }

    @Override
    protected View createErrorView() {
        return null;
    }

    @Override
    protected View createEmptyView() {
        return null;
    }

    @Override
    protected void loadData() {
        loads++;
    }
}
