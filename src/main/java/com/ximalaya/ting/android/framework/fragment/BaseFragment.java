/*
 * Base fragment that wraps the subclass layout either in a SlideView or in a container that can
 * overlay loading, error and empty views, switched through showState. Visibility is kept in its
 * own userVisible flag and pushed recursively to child fragments whenever hidden state or the
 * visibility hint changes. Automatic loading happens once: onActivityCreated or the first visible
 * setUserVisibleHint calls loadData and sets dataLoaded. On Android before Lollipop, image views
 * registered with bindRecyclableImage lose their drawables on pause and are reloaded from their
 * tags on show. onCreateView must run before onActivityCreated, which calls initView and then
 * possibly loadData.
 */
package com.ximalaya.ting.android.framework.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.bugly.crashreport.CrashReport;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.FrameworkResourceIds;
import com.ximalaya.ting.android.framework.SafeStartManager;
import com.ximalaya.ting.android.framework.support.ErrorReporter;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.support.StatusBarUtil;
import com.ximalaya.ting.android.framework.util2.DialogState;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.util2.ReferentWeakReference;
import com.ximalaya.ting.android.framework.util2.ToastUtil;
import com.ximalaya.ting.android.framework.view.SlideView;
import com.ximalaya.ting.android.framework.view.SlideView.OnFinishListener;
import com.ximalaya.ting.android.framework.view.SlideView.OnSlideListener;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class BaseFragment extends Fragment {

    /**
     * Loading state
     */
    public enum LoadState {
        /**
         * showState handles each value; OK removes all three status views and adds none.
         */
        OK, NETWOEKERROR, NOCONTENT, LOADING
    }

    /**
     * 是否调用过loadData()的标记
     */
    protected boolean dataLoaded = false;


    /**
     * 是否使用滑屏返回机制(Activity是否将fragment包含在一个slideView里)
     */
    private boolean slideMode = false;

    /**
     * Activity侧滑finish的监听器
     */
    @Nullable
    private OnFinishListener finishListener;

    /**
     * 监听Fragment onDestroy的监听器
     */
    private DestroyListener destroyListener;

    /**
     * 加载中、错误、空内容状态视图
     */
    private View loadingView, errorView, emptyView;

    /**
     * fragment内容试图的容器
     */
    public View contentView;

    /**
     * 状态视图加入内容视图时使用的LayoutParams
     */
    private ViewGroup.LayoutParams contentLayoutParams;

    /**
     * 是否支持点击重新加载的标记
     */
    private boolean retryOnClick = true;

    /**
     * Weak references let restoreImages drop views that have been garbage collected.
     */
    private Set<ReferentWeakReference<ImageView>> recyclableImages = new HashSet<ReferentWeakReference<ImageView>>();

    private boolean isInitialized = false;

    protected Activity hostActivity;

    /**
     * Application context, taken at construction, so it is usable before onAttach.
     */
    protected Context context = BaseApplication.getAppContext();

    public boolean extraFlag = false;

    // Integer.MIN_VALUE表示未设置
    public int extraValue = Integer.MIN_VALUE;

    /**
     * Chooses the status-view container in onCreateView: 1 is RelativeLayout, 2 is LinearLayout,
     * any other value FrameLayout; it is also passed to SlideView in slide mode.
     */
    protected int layoutType = 0;

    public BaseFragment() {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, reapplies the hidden flag stored by onSaveInstanceState so a hidden
        // fragment stays hidden; commitAllowingStateLoss avoids the exception a plain commit
        // throws once state has been saved.
        if (savedInstanceState != null) {
            boolean hidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (hidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }

            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Calls this fragment's own onPause or onShow directly, so images are recycled or restored
        // on hide and show, not only on lifecycle changes.
        if (hidden) {
            onPause();
        } else {
            onShow();
        }
        dispatchHiddenChanged(this, hidden);
    }

    /**
     * Depth-first walk over added children: each child gets onPause or onResume, then its own
     * children are visited with the same flag.
     */
    private static void dispatchHiddenChanged(Fragment fragment, boolean hidden) {
        if (null == fragment || !fragment.isAdded() || fragment.getChildFragmentManager() == null || null == fragment.getChildFragmentManager().getFragments()) {
            return;
        }

        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (null != child && child.isAdded()) {
                pauseOrResumeFragment(child, hidden);
                dispatchHiddenChanged(child, hidden);
            }
        }
    }

    private static void pauseOrResumeFragment(Fragment fragment, boolean hidden) {
        if (null == fragment || !fragment.isAdded()) {
            return;
        }

        if (hidden) {
            fragment.onPause();
        } else {
            fragment.onResume();
        }
    }

    @Override
    public void onResume() {
        // Records the fragment class in crash report data and resets the crash counter before any
        // other resume work.
        CrashReport.putUserData(context, "Fragment", this.getClass().getName());
        SafeStartManager.getInstance().resetCrashTimes(context);
        if (isAdded()) {
            super.onResume();
            // onShow runs only if this fragment and every ancestor are visible, so a resume behind
            // a hidden parent does not restore images.
            if (!isHidden() && getUserVisibleHint() && isParentVisible()) {
                onShow();
            }
        }
    }

    public void onPreLoad() {
    }


    public boolean isVisibleToUser() {
        return !isHidden() && getUserVisibleHint() && isResumed() && isParentVisible();
    }

    /**
     * Walks the ancestor chain; any ancestor that is hidden or whose visibility hint is false
     * makes the result false. For BaseFragment ancestors the hint is their userVisible flag.
     */
    protected boolean isParentVisible() {
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent.isHidden() || !parent.getUserVisibleHint()) {
                return false;
            }
            parent = parent.getParentFragment();
        }
        return true;
    }

    /**
     * Subclasses that override this should call super, or registered images are not restored.
     */
    public void onShow() {
        restoreImages();
    }

    @Override
    public void onPause() {
        super.onPause();
        recycleImages();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    /**
     * 用户可见标记
     */
    private boolean userVisible = true;

    public BaseFragment(boolean slideMode, int layoutType, OnFinishListener finishListener, @ColorRes int backgroundColor) {
        this.slideMode = slideMode;
        this.finishListener = finishListener;
        this.layoutType = layoutType;
        this.backgroundColor = backgroundColor;
    }

    public BaseFragment(boolean slideMode, OnFinishListener finishListener) {
        this(slideMode, 0, finishListener);
    }

    public BaseFragment(boolean slideMode, int layoutType, OnFinishListener finishListener) {
        this(slideMode, layoutType, finishListener, FrameworkResourceIds.DrawableRes.framework_white_ffffff);
    }

    /**
     * Returns the local flag instead of the framework's, so the value is kept even on the
     * reflection path below.
     */
    @Override
    public boolean getUserVisibleHint() {
        return userVisible;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        Logger.log("BaseFragment0:" + this.getClass().getName() + " : setUserVisibleHint = " + isVisibleToUser);
        // With a FragmentManager the normal superclass path is used; without one, the superclass
        // is bypassed.
        if (getFragmentManager() != null) {
            super.setUserVisibleHint(isVisibleToUser);
        } else {
            try {
                Class<?> clazz = getClass();
                // Climbs the hierarchy to the support Fragment class, where the private fields are
                // declared.
                while (clazz != Fragment.class && clazz != android.app.Fragment.class) {
                    clazz = clazz.getSuperclass();
                }
                Field userVisibleHint = clazz.getDeclaredField("mUserVisibleHint");
                if (userVisibleHint != null) {
                    userVisibleHint.setAccessible(true);
                    userVisibleHint.setBoolean(this, isVisibleToUser);
                }
                // mDeferStart gets the inverse of the hint, so a fragment marked invisible is
                // flagged for deferred start. Any reflection failure is printed and ignored.
                Field deferStart = clazz.getDeclaredField("mDeferStart");
                if (deferStart != null) {
                    deferStart.setAccessible(true);
                    deferStart.setBoolean(this, !isVisibleToUser);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only for an added fragment: restore images on becoming visible, forward the hint to all
        // descendants, and trigger the one-time loadData if onActivityCreated has not already run
        // it.
        if (isAdded()) {
            if (isVisibleToUser) {
                restoreImages();
            }
            dispatchUserVisibleHint(this, isVisibleToUser);
            if (isVisibleToUser && !dataLoaded) {
                dataLoaded = true;
                loadData();
                Logger.log(this + "__setUserVisibleHint_loadData");
            }
        }
    }

    /**
     * Same depth-first walk as dispatchHiddenChanged; children that are BaseFragments also forward
     * the value in their own setUserVisibleHint.
     */
    private static void dispatchUserVisibleHint(Fragment fragment, boolean isVisible) {
        if (null == fragment || !fragment.isAdded() || fragment.getChildFragmentManager() == null || null == fragment.getChildFragmentManager().getFragments()) {
            return;
        }

        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (null != child && child.isAdded()) {
                setChildUserVisibleHint(child, isVisible);
                dispatchUserVisibleHint(child, isVisible);
            }
        }
    }

    private static void setChildUserVisibleHint(Fragment fragment, boolean isVisible) {
        if (null == fragment || !fragment.isAdded()) {
            return;
        }

        fragment.setUserVisibleHint(isVisible);
    }

    /**
     * True when the layout sits inside a wrapper (SlideView or status container), false when the
     * inflated layout itself is the root.
     */
    public boolean hasContentView = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Applied to the wrapper only; the direct-inflation branch returns before this.
        ViewGroup.LayoutParams mwParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (slideMode) {
            slideView = new SlideView(getActivity(), layoutType, backgroundColor);
            slideView.setFullSlideAble(fullSlideAble);
            inflater.inflate(getLayoutId(), slideView.getContentView(), true);
            contentView = slideView;
            hasContentView = true;
        } else {
            // These create calls only test whether a status view exists; the results are local and
            // discarded, and the first non-null one stops the probing.
            View loadingView = createLoadingView();
            View errorView = null;
            View emptyView = null;
            if (loadingView == null) {
                errorView = createErrorView();
                if (errorView == null) {
                    emptyView = createEmptyView();
                }
            }

            // With no status views at all, the layout becomes the root directly and
            // contentLayoutParams stays unset.
            if (loadingView == null && errorView == null && emptyView == null) {
                hasContentView = false;
                contentView = inflater.inflate(getLayoutId(), container, false);
                applyStatusBarPadding();
                return contentView;
            }
            ViewGroup bg;

            if (layoutType == 1) {
                bg = new RelativeLayout(getActivity());
            } else if (layoutType == 2) {
                bg = new LinearLayout(getActivity());
            } else {
                bg = new FrameLayout(getActivity());
            }

            // With attachToRoot true, inflate returns the container bg, so contentView is the
            // wrapper holding the layout.
            contentView = inflater.inflate(getLayoutId(), bg, true);
            hasContentView = true;
        }

        contentView.setLayoutParams(mwParams);
        // A clickable root consumes touches, so taps on empty areas do not reach views underneath.
        contentView.setClickable(true);

        // add for errorView/emptyView/loadingView layoutparams adjust
        if (contentView instanceof FrameLayout) {
            contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((FrameLayout.LayoutParams) contentLayoutParams).gravity = Gravity.CENTER;
        } else if (contentView instanceof RelativeLayout) {
            contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) contentLayoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (contentView instanceof LinearLayout) {
            contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) contentLayoutParams).gravity = Gravity.CENTER;
        } else {
            contentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        applyStatusBarPadding();
        return contentView;
    }

    /**
     * When dark mode is supported, finds the title bar through DisplayUtil.findTitleBar, which
     * returns it in the one-element array. The height and top padding both grow by the status bar
     * height, so title content sits below the status bar. Example: a 48px header with a 24px
     * status bar becomes 72px tall with 24px more top padding.
     */
    private void applyStatusBarPadding() {
        if (StatusBarUtil.darkModeSupported) {
            View[] headerView = new View[1];
            DisplayUtil.findTitleBar((ViewGroup) contentView, context, headerView);
            if (headerView[0] != null) {
                ViewGroup.LayoutParams lps = headerView[0].getLayoutParams();
                // Only margin-type layout parameters are adjusted; other title bars are left
                // unchanged.
                if (lps != null && lps instanceof ViewGroup.MarginLayoutParams) {
                    lps.height += DisplayUtil.getStatusBarHeight(context);
                    headerView[0].setLayoutParams(lps);
                    headerView[0].setPadding(headerView[0].getPaddingLeft(), headerView[0].getPaddingTop() + DisplayUtil.getStatusBarHeight(context), headerView[0].getPaddingRight(), headerView[0].getPaddingBottom());
                }

            }
        }
    }


    /**
     * 关于Fragment最终展示内容的通用视县
     */
    public abstract int getLayoutId();

    /**
     * 用到页面初始化数据集?
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * The three create methods may return null, meaning that state has no view; they are also
     * probed in onCreateView to decide whether to wrap the layout.
     */
    protected abstract View createLoadingView();

    protected abstract View createErrorView();

    protected abstract View createEmptyView();

    /**
     * 请在这里加载数据！
     * 当使用ViewPager时，只调用一次
     */
    protected abstract void loadData();

    /**
     * Does nothing unless a SlideView exists (slide mode, after onCreateView) and the listener is
     * non-null.
     */
    public void setSlideListener(OnFinishListener listener) {
        if (slideView != null && listener != null) {
            finishListener = listener;
            slideView.setOnFinishListener(finishListener);
        }
    }

    /**
     * 显示对应加载状态的视图
     */
    public void showState(final LoadState state) {
        showState(state, false);
    }

    /**
     * For LOADING, NETWOEKERROR and NOCONTENT, the other two status views are removed from their
     * parent and nulled. With clear set, the current view for the state is also dropped so a fresh
     * one is built. An existing view is brought to the front; otherwise it is created and added to
     * contentView with contentLayoutParams. Example: showState(NETWOEKERROR) while loading removes
     * the loading view, creates the error view and attaches the retry listener. Calls while the
     * fragment is not safe to update are ignored.
     */
    public void showState(final LoadState state, boolean clear) {
        // Skips all view changes once the fragment is detached, removing or without a host.
        if (!isSafeToUpdate()) {
            return;
        }

        switch (state) {
            case LOADING:
                if (errorView != null) {
                    ViewGroup p = (ViewGroup) errorView.getParent();
                    if (p != null)
                        p.removeView(errorView);
                    errorView = null;
                }
                if (emptyView != null) {
                    ViewGroup p = (ViewGroup) emptyView.getParent();
                    if (p != null)
                        p.removeView(emptyView);
                    emptyView = null;
                }
                if (clear && loadingView != null) {
                    ViewGroup p = (ViewGroup) loadingView.getParent();
                    if (p != null)
                        p.removeView(loadingView);
                    loadingView = null;
                }
                if (loadingView == null) {
                    loadingView = createLoadingView();
                    if (loadingView != null && contentView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                        ((ViewGroup) contentView).addView(loadingView, contentLayoutParams);
                    }
                } else {
                    loadingView.bringToFront();
                }
                break;
            case NETWOEKERROR:
                if (loadingView != null) {
                    ViewGroup p = (ViewGroup) loadingView.getParent();
                    if (p != null)
                        p.removeView(loadingView);
                    loadingView = null;
                }

                if (emptyView != null) {
                    ViewGroup p = (ViewGroup) emptyView.getParent();
                    if (p != null)
                        p.removeView(emptyView);
                    emptyView = null;
                }
                if (clear && errorView != null) {
                    ViewGroup p = (ViewGroup) errorView.getParent();
                    if (p != null)
                        p.removeView(errorView);
                    errorView = null;
                }
                if (errorView == null) {
                    errorView = createErrorView();
                    if (errorView != null && contentView != null) {
                        ((ViewGroup) contentView).addView(errorView, contentLayoutParams);
                    }
                } else {
                    errorView.bringToFront();
                }
                // The click listener is reattached on every show, so it always follows the current
                // retryOnClick value.
                if (errorView != null) {
                    if (retryOnClick) {
                        errorView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry shows loading first, then reloads; loadData is expected to
                                // call showState again with the result.
                                showState(LoadState.LOADING);
                                loadData();
                            }
                        });
                    } else {
                        errorView.setOnClickListener(null);
                    }
                }
                break;
            case NOCONTENT:
                if (loadingView != null) {
                    ViewGroup p = (ViewGroup) loadingView.getParent();
                    if (p != null)
                        p.removeView(loadingView);
                    loadingView = null;
                }
                if (errorView != null) {
                    ViewGroup p = (ViewGroup) errorView.getParent();
                    if (p != null)
                        p.removeView(errorView);
                    errorView = null;
                }
                if (clear && emptyView != null) {
                    ViewGroup p = (ViewGroup) emptyView.getParent();
                    if (p != null)
                        p.removeView(emptyView);
                    emptyView = null;
                }
                if (emptyView == null) {
                    emptyView = createEmptyView();
                    if (emptyView != null && contentView != null) {
                        ((ViewGroup) contentView).addView(emptyView, contentLayoutParams);
                    }
                } else {
                    emptyView.bringToFront();
                }
                break;
            case OK:
                if (errorView != null) {
                    ViewGroup p = (ViewGroup) errorView.getParent();
                    if (p != null)
                        p.removeView(errorView);
                    errorView = null;
                }
                if (loadingView != null) {
                    ViewGroup p = (ViewGroup) loadingView.getParent();
                    if (p != null)
                        p.removeView(loadingView);
                    loadingView = null;
                }
                if (emptyView != null) {
                    ViewGroup p = (ViewGroup) emptyView.getParent();
                    if (p != null)
                        p.removeView(emptyView);
                    emptyView = null;
                }
                break;
            default:
                break;
        }
    }

    private SlideView slideView;

    private boolean isRefreshing = false;

    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * Colour resource passed to SlideView; the three-argument constructor uses white.
     */
    private int backgroundColor = FrameworkResourceIds.DrawableRes.framework_white_ffffff;

    /**
     * Passed to SlideView.setFullSlideAble in onCreateView.
     */
    private boolean fullSlideAble = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views created during the onCreateView probes were never kept, so the fields start empty
        // and the first showState builds fresh views.
        loadingView = null;
        errorView = null;
        emptyView = null;

        // Reports the xdcs_data_bundle argument with a page tag: a view tag when the layout is the
        // root, a pager tag when it is wrapped.
        if (getArguments() != null && !hasContentView) {
            ErrorReporter.reportError(getArguments().getString("xdcs_data_bundle"), DialogState.getViewPageTag(getView()));
        }

        if (getArguments() != null && hasContentView) {
            ErrorReporter.reportError(getArguments().getString("xdcs_data_bundle"), DialogState.getPagerPageTag(getView()));
        }

        initView(savedInstanceState);

        // The visible hint defaults to true, so most fragments load here; invisible ones wait for
        // setUserVisibleHint(true).
        if (getUserVisibleHint()) {
            dataLoaded = true;
            loadData();
            Logger.log(this + "__onActivityCreated_loadData");
        }
        Logger.log("BaseFragment0 onActivityCreated getUserVisibleHint11:" + getUserVisibleHint() + " classname:" + this.getClass().getName());

        // errorView was nulled above, so it is non-null only if initView already showed an error
        // state.
        if (retryOnClick && errorView != null) {
            errorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showState(LoadState.LOADING);
                    loadData();
                }
            });
        }

        // Hands the finish listener from the constructor or setSlideListener to the SlideView.
        if (slideView != null) {
            slideView.setOnFinishListener(finishListener);
            slideView.setOnSlideListener(slideListener);
        }
    }

    /**
     * URL and default resource go into view tags, where restoreImages reads them back; null views
     * are ignored.
     */
    public void bindRecyclableImage(ImageView image, String imageUrl, int defaultRes) {
        if (image != null) {
            recyclableImages.add(new ReferentWeakReference<ImageView>(image));
            image.setTag(FrameworkResourceIds.IdRes.framework_tag_first, imageUrl);
            image.setTag(FrameworkResourceIds.IdRes.framework_tag_second, defaultRes);
        }
    }

    /**
     * 恢复图片
     */
    public void restoreImages() {
        // Only before Lollipop. Views whose recycle tag is false are still showing and are
        // skipped; others (tag true or never set) are reloaded from their tags, get the background
        // from the third tag if present, and are marked not recycled. Collected references are
        // removed through the iterator.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            for (Iterator<ReferentWeakReference<ImageView>> it = recyclableImages
                    .iterator(); it.hasNext(); ) {
                ImageView face = it.next().get();
                if (face != null) {
                    Object isRecycle = face.getTag(FrameworkResourceIds.IdRes.framework_tag_isrecycle);
                    if (isRecycle != null && !(Boolean) isRecycle) {
                        continue;
                    }
                    String faceUrl = (String) face
                            .getTag(FrameworkResourceIds.IdRes.framework_tag_first);
                    int defaultRes = (Integer) face
                            .getTag(FrameworkResourceIds.IdRes.framework_tag_second);
                    ImageManager.getInstance(getActivity()).displayImage(
                            face, faceUrl, defaultRes);
                    Object isSetBg = face
                            .getTag(FrameworkResourceIds.IdRes.framework_tag_third);
                    if (isSetBg != null) {
                        face.setBackgroundResource((Integer) isSetBg);
                    }
                    face.setTag(FrameworkResourceIds.IdRes.framework_tag_isrecycle,
                            Boolean.valueOf(false));
                } else {
                    it.remove();
                }

            }
        }
    }

    public void recycleImages() {
        // Clears both drawables and sets the recycle tag to true; views already marked true are
        // skipped, so repeated pauses do no extra work. Collected references are not pruned here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            for (ReferentWeakReference<ImageView> ref : recyclableImages) {
                ImageView face = ref.get();
                if (face != null) {
                    Object isRecycle = face.getTag(FrameworkResourceIds.IdRes.framework_tag_isrecycle);
                    if (isRecycle != null && (Boolean) isRecycle) {
                        continue;
                    }
                    face.setBackgroundDrawable(null);
                    face.setImageDrawable(null);
                    face.setTag(FrameworkResourceIds.IdRes.framework_tag_isrecycle, Boolean.valueOf(true));
                }

            }
        }
    }

    /**
     * 为方便适应开发过程中的变化，在当前fragment中调用findViewById，将会在contentView中进行搜索
     *
     * @return 当contentView存在则调用contentView的findViewById，否则在fragment对应的Activity中调用findViewById
     */
    public View findViewInContent(int id) {
        return contentView != null ? contentView.findViewById(id) : getActivity().findViewById(id);
    }


    @Deprecated
    public void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            ToastUtil.showToast(text);
        }
    }

    @Deprecated
    public void showToastSafe(String text) {
        if (!TextUtils.isEmpty(text) && hostActivity != null) {
            ToastUtil.showToast(text);
        }
    }

    @Deprecated
    public void showToastResId(int resId) {
        // Non-positive ids are ignored; the string is looked up through getStringSafe.
        if (resId > 0) {
            ToastUtil.showToast(getStringSafe(resId));
        }
    }

    @Deprecated
    public void showToastResIdSafe(int resId) {
        if (resId > 0 && hostActivity != null) {
            ToastUtil.showToast(resId);
        }
    }

    /**
     * @return whether host Activity still alive
     */
    public boolean isSafeToUpdate() {
        // Update guard used by showState: requires an added, non-removing, attached fragment with
        // an activity, a host and both contexts.
        return isAdded() && !isRemoving() && !isDetached() && getActivity()!=null&&hostActivity != null&&getContext()!=null&&context!=null;
    }

    // 子Fragment回退栈多于一个时弹出栈顶
    public boolean popChildFragment() {
        boolean isPoped = false;
        // Pops only while the child stack holds more than one entry, so the first entry stays.
        // Example: with 3 entries the entry at index 2 is popped by its id, inclusively.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack(getChildFragmentManager().getBackStackEntryAt(getChildFragmentManager().getBackStackEntryCount() - 1).getId(), android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            isPoped = true;
        }
        return isPoped;
    }

    private OnSlideListener slideListener;

    @Override
    public void onDestroyView() {
        // Detaches listeners and recycles images, then clears the set so views of the destroyed
        // hierarchy are no longer tracked.
        super.onDestroyView();
        if (slideView != null)
            slideView.setOnFinishListener(null);
        if (errorView != null)
            errorView.setOnClickListener(null);
        if (emptyView != null)
            emptyView.setOnClickListener(null);
        recycleImages();
        recyclableImages.clear();
    }

    public SlideView getSlideView() {
        return slideView;
    }

    /**
     * Set from outside; isAliveOrAdded is true if this flag is set or the fragment is added.
     */
    private boolean fragmentActive = false;

    public void setFragmentActive(boolean active) {
        fragmentActive = active;
    }

    public boolean isAliveOrAdded() {
        return fragmentActive || isAdded();
    }

    public String getStringSafe(@StringRes int resId) {
        // Returns an empty string instead of failing before onAttach.
        if (hostActivity == null) {
            return "";
        }
        return hostActivity.getString(resId);
    }

    /**
     * Unlike getStringSafe, there is no null check; before onAttach a NullPointerException reaches
     * the caller.
     */
    public Resources getResourcesSafe() throws NullPointerException {
        return hostActivity.getResources();
    }

    /**
     * Starts through the host activity and does nothing when there is no host.
     */
    @Override
    public void startActivity(Intent intent) {
        if (hostActivity != null) {
            hostActivity.startActivity(intent);
        }
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) throws IllegalStateException {
        if (hostActivity != null) {
            // The two-argument Activity.startActivity exists from API 16; older versions fall back
            // to the Fragment implementation.
            if (Build.VERSION.SDK_INT >= 16) {
                hostActivity.startActivity(intent, options);
            } else {
                super.startActivity(intent, options);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The listener is released before the superclass destroy runs.
        if (destroyListener != null) {
            destroyListener.onRelease();
        }
        super.onDestroy();
    }

    public interface DestroyListener {
        void onRelease();
    }
}
