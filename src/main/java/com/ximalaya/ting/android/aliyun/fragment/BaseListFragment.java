/*
 * Adds a paged loadData hook to BaseFragment for list screens, which also take clicks, item clicks
 * and load-more callbacks.
 */
package com.ximalaya.ting.android.aliyun.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.ximalaya.ting.android.framework.view.SlideView;
import com.ximalaya.ting.android.framework.view.refreshload.LoadMoreCallback;

import java.util.Map;

public abstract class BaseListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreCallback {
    public BaseListFragment(boolean canSlide, SlideView.OnFinishListener closeListener) {
        super(canSlide, closeListener);
    }

    /**
     * The page number and extra map are passed on to the subclass as given.
     */
    protected abstract void loadData(int page, Map<String, Object> extra);
}
