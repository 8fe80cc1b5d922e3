/*
 * Base activity for fragment screens: it makes the status bar transparent, records itself as the
 * top activity, optionally runs application init, and shows a subclass layout or the shared
 * fragment layout. It keeps an extras bundle that survives re-creation because it is merged into
 * the saved state. The add, show, hide and replace helpers all commit at once through one commit
 * method. Resume, pause and every touch are reported to ActivityTracker, and the onResumed and
 * onPaused hooks run after the platform callbacks.
 */
package com.ximalaya.ting.android.framework.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.FrameworkResourceIds;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.StatusBarUtil;
import com.ximalaya.ting.android.framework.reflection.PressGestureFix;
import com.ximalaya.ting.android.track.ActivityTracker;

public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * Limits the status bar refresh in onWindowFocusChanged to the first gain of focus; it is
     * never reset, so later focus changes do nothing there.
     */
    private boolean hasHandledFocus = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.detectDarkModeSupport(getWindow());
        StatusBarUtil.makeStatusBarTransparent(this);

        super.onCreate(savedInstanceState);

        BaseApplication.setTopActivity(this);

        if (needsAppInit()) {
            ((BaseApplication) getApplication()).initIfNeeded();
        }

        // Example: the default getLayoutResId returns -1, which is not above 0, so
        // framework_act_fragment is used.
        int layoutId = getLayoutResId();

        if (layoutId > 0) {
            setContentView(layoutId);
        } else {
            setContentView(FrameworkResourceIds.LayoutRes.framework_act_fragment);
        }

        // On a fresh start the extras are the intent's, which may be null; after re-creation they
        // are the whole saved bundle, into which onSaveInstanceState merged any earlier extras.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        }
        else {
            extras = savedInstanceState;
        }
        PressGestureFix.fixPressGestureDetector(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !hasHandledFocus) {
            hasHandledFocus = true;
            // Activities whose class name contains WelComeActivity keep the status bar as onCreate
            // set it; all others get it applied again and switched to dark mode.
            if (!getClass().getName().contains("WelComeActivity")) {
                StatusBarUtil.detectDarkModeSupport(getWindow());
                StatusBarUtil.makeStatusBarTransparent(this);
                StatusBarUtil.setStatusBarDarkMode(getWindow(), true);
            }
        }
    }

    /**
     * 当{@link BaseFragmentActivity#onCreate(Bundle)}中，是否需要进行app的初始化
     */
    public boolean needsAppInit() {
        return true;
    }

    /**
     * 页面的layout id，不大于0时使用framework_act_fragment
     */
    public int getLayoutResId() {
        return -1;
    }


    /**
     * 请求全屏，不显示标题栏
     */
    public void requestFullScreen() {
        // The platform accepts requestWindowFeature only before content is set, and this class's
        // onCreate calls setContentView, so this must run before it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    abstract public void attachFragment(Fragment fragment);

    private Bundle extras;

    public Bundle getExtraBundle() {
        // Created lazily, so callers never get null; a bundle made here becomes the extras and is
        // written into saved state on the next save.
        if (extras == null)
            extras = new Bundle();
        return this.extras;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            // 忽略异常
        }

        // Dropping the saved fragment state (after super has written it) means no fragments are
        // restored after re-creation. Subclasses must attach them again.
        if (outState != null) {
            // 移除保存的Fragment状态
            outState.remove("android:support:fragments");
        }

        if (extras != null && outState != null) {
            // A copy of the platform's keys is laid over the extras after them, so when an extra
            // shares a key with platform state, the platform value wins.
            Bundle systemState = new Bundle(outState);
            outState.putAll(extras);
            outState.putAll(systemState);
        }
    }

    protected void addFragmentAnimated(int layoutId, Fragment fragment, int enterAnim, int exitAnim) {
        // The cast means the fragment must be a BaseFragment; it is added only when isAliveOrAdded
        // is false, and it is marked active before the commit.
        if (fragment != null && !((BaseFragment) fragment).isAliveOrAdded()) {
            BaseFragment fragmentSupport = (BaseFragment) fragment;
            fragmentSupport.setFragmentActive(true);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Animations apply only when both ids are nonzero, and the same pair is reused for pop
            // transitions; addFragment passes 0 and 0 for a plain add.
            if (enterAnim != 0 && exitAnim != 0) {
                transaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
            }
            transaction.add(layoutId, fragment);
            commitTransaction(transaction);
        }
    }

    protected void addFragment(int layoutId, Fragment fragment) {
        addFragmentAnimated(layoutId, fragment, 0, 0);
    }

    protected void showFragment(Fragment fragment, int enterAnim, int exitAnim) {
        if (fragment != null && fragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (enterAnim != 0 && exitAnim != 0) {
                transaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
            }
            transaction.show(fragment);
            commitTransaction(transaction);
        }
    }

    protected void hideFragment(Fragment fragment, int enterAnim, int exitAnim) {
        if (fragment != null && fragment.isAdded() && !fragment.isHidden()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (enterAnim != 0 && exitAnim != 0) {
                transaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
            }
            transaction.hide(fragment);
            commitTransaction(transaction);
        }
    }

    public void replaceFragment(int layoutId, Fragment fragment) {
        commitTransaction(getSupportFragmentManager().beginTransaction().replace(layoutId, fragment));
    }

    private void commitTransaction(FragmentTransaction transaction) {
        // The commit runs synchronously, so the change is done when the helper returns, and it is
        // allowed after state is saved, though it is then not kept in saved state. commitNow
        // rejects back-stack transactions, and none of these helpers use the back stack.
        if (transaction != null)
            transaction.commitNowAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();

        ActivityTracker.trackActivity(this);
        BaseApplication.setTopActivity(this);
        onResumed();
    }

    public void onResumed() {
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.trackActivity(this);
        onPaused();
    }

    public void onPaused() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onFocusChanged(boolean hasFocus){
    }




    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the tracker before normal dispatch, and the dispatch result is
        // returned unchanged.
        ActivityTracker.onTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
