/*
 * Serves as the common base fragment for screens hosted in MainActivity. It supplies the loading,
 * error and empty views, wires up a back button and a title view when the layout has them, and
 * forwards calls such as opening fragments or toggling the play bar to MainActivity. Visibility
 * and lifecycle events pass through a FragmentVisibilityHelper built in every constructor. On
 * destroy, an optional FragmentCallback is told which class was released.
 */
package com.ximalaya.ting.android.aliyun.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.ALiYunApplication;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.helper.FragmentVisibilityHelper;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.fragment.SlideBackFragment;
import com.ximalaya.ting.android.framework.view.SlideView;
import com.ximalaya.ting.android.huawei.R;

import java.lang.reflect.Field;

public abstract class BaseFragment extends SlideBackFragment implements FragmentVisibilityHelper.VisibilityCallback {
    private TextView titleView;
    private FragmentCallback callback;
    private Object[] cachedArgs;
    private FragmentVisibilityHelper visibilityHelper;

    public BaseFragment() {
        super();
        // The fragment passes itself both as the fragment to track and as the callback to notify.
        this.visibilityHelper = new FragmentVisibilityHelper(this, this);
    }

    public BaseFragment(boolean canSlide, SlideView.OnFinishListener closeListener) {
        super(canSlide, closeListener);
        this.visibilityHelper = new FragmentVisibilityHelper(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback fires once and is then cleared, along with the cached arguments, so neither
        // outlives the fragment.
        if (callback != null) {
            callback.onFragmentRelease(getClass(), cachedArgs);
            cachedArgs = null;
            callback = null;
        }

        // Leak watching happens only when the application provides a RefWatcher.
        com.squareup.leakcanary.RefWatcher refWatcher = ALiYunApplication.getRefWatcher();
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    @Override
    protected View createLoadingView() {
        return View.inflate(getActivity(), R.layout.view_loading, null);
    }

    @Override
    protected View createErrorView() {
        return View.inflate(getActivity(), R.layout.view_network_error, null);
    }

    @Override
    protected View createEmptyView() {
        return View.inflate(getActivity(), R.layout.view_no_content, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up before super.onActivityCreated, so the back button and title are in
        // place before the base class and the helper react.
        View backView = findViewInContent(R.id.back_btn);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBackToPrevious();
                }
            });
        }
        View titleTv = findViewInContent(R.id.title_tv);
        if (titleTv != null) {
            titleView = (TextView) titleTv;
        }
        super.onActivityCreated(savedInstanceState);
        visibilityHelper.onFragmentShown();
    }

    /**
     * Triggers the listener's back action immediately instead of storing it.
     */
    public void setSlideListener(BackPressListener slideListener) {
        slideListener.onBackPress();
    }

    public void setTitle(String title) {
        if (titleView != null && title != null && !title.startsWith("http")) {
            titleView.setText(title);
        }
    }

    public void setTitle(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    /**
     * Despite the name, this asks MainActivity to show the play fragment; it does nothing when the
     * activity is gone, finishing or of another type.
     */
    public void applyStatusBarPadding() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && activity instanceof MainActivity) {
            ((MainActivity) activity).showPlayFragment();

        }
    }

    /**
     * Returns the fragment MainActivity starts, or null when there is no usable MainActivity.
     */
    public Fragment startMainFragment(Class<?> fragmentClass, Bundle args) {
        Activity activity = getActivity();

        if (activity != null && !activity.isFinishing()
                && activity instanceof MainActivity) {
            return ((MainActivity) activity).startFragment(fragmentClass, args);
        }

        return null;
    }

    public void addMainFragment(Fragment fragment, int animIn, int animOut) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()
                && activity instanceof MainActivity) {
            ((MainActivity) activity).showFragment2(fragment, animIn, animOut);
        }
    }

    public void addMainFragment(Fragment fragment) {
        // Zero for both animations, meaning no custom enter or exit animation.
        addMainFragment(fragment, 0, 0);
    }

    /**
     * Hides the play bar through MainActivity.
     */
    public void showMainPanel() {
        if (getActivity() != null &&
                getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).hidePlayBar();
        }
    }

    //隐藏 播放条
    public void hideMainBar() {
        if (getActivity() != null &&
                getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).hidePlayBarImmediately();
        }
    }

    /**
     * Shows the play bar; unlike the other helpers it goes through hostActivity rather than
     * getActivity().
     */
    public void updateMainView() {
        if (hostActivity != null &&
                hostActivity instanceof MainActivity){
            ((MainActivity) hostActivity).showPlayBar();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clear the child fragment manager through reflection once detached
        try {
            // Sets Fragment's private child manager field to null after detaching; any reflection
            // failure is rethrown as a RuntimeException and is not swallowed.
            Field childFragmentManagerFiled = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManagerFiled.setAccessible(true);
            childFragmentManagerFiled.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (java.lang.IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        visibilityHelper.onFragmentResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        visibilityHelper.onFragmentPaused();
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        // The helper's loaded flag follows visibility, and needsLoad reports that same flag.
        this.visibilityHelper.setLoaded(isVisibleToUser);
    }

    @Override
    public boolean needsLoad() {
        return visibilityHelper.isLoaded();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Besides updating this fragment's own hint, the new visibility is passed down to child
        // fragments.
        visibilityHelper.dispatchVisibilityToChildren(isVisibleToUser);
    }

    @Override
    public void onParentVisibilityChanged(boolean isVisibleToUser) {
        // Calls the superclass directly so the parent's change updates this fragment's hint
        // without dispatching to its children a second time.
        super.setUserVisibleHint(isVisibleToUser); //调用原始的方法
    }

    @Override
    public void onVisibilityAndResumeChanged(boolean isVisibleToUser, boolean isResumed) {
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the released fragment's class and its cached arguments from onDestroy.
     */
    public interface FragmentCallback {
        void onFragmentRelease(Class<?> clz, Object... args);
    }
}
