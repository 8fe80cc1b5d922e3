/*
 * Hosts every page as a child fragment and keeps them as a stack of soft references, with the last
 * list entry on top. Pushing first calls dispatchHiddenChanged, then adds the page to the child
 * fragment manager in IdRes.base_manage_layout with enter/exit animations. Popping and
 * dispatchHiddenChanged remove pages through pauseOrResumeFragment. The activity gets onPaused
 * when the first page is pushed and onResumed when popping leaves no top page. Registered
 * StackListeners hear of each push and removal, and back presses go to the top page before this
 * stack pops it.
 */
package com.ximalaya.ting.android.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ximalaya.ting.android.framework.FrameworkResourceIds.AnimRes;
import com.ximalaya.ting.android.framework.FrameworkResourceIds.IdRes;
import com.ximalaya.ting.android.framework.FrameworkResourceIds.LayoutRes;
import com.ximalaya.ting.android.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.framework.util2.FragmentUtil;
import com.ximalaya.ting.android.framework.util2.ToastUtil;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 每个界面一个Fragment，工程中所有Page都是这个一级Fragment的子Fragment
 **/
public class FragmentStack extends BaseFragment {

    /**
     * Runs from initView once this fragment's view is created, if a callback has been set.
     */
    public interface StackEmptyCallback {
        void onReady();
    }

    /**
     * onPushed runs after a push commits; onPopped runs when popFragment or dispatchHiddenChanged
     * takes an entry off the list.
     */
    public interface StackListener {
        void onPushed(Fragment fragment);

        void onPopped(Fragment fragment);
    }

    /**
     * Soft references let pages be collected, so a non-empty list can still have a null top;
     * dispatchHiddenChanged prunes cleared entries as it walks the list.
     */
    public List<SoftReference<Fragment>> fragments;
    /**
     * True when the top page consumed the last back press itself, false when the stack popped it.
     */
    private boolean backHandled;
    private boolean locked;
    private StackEmptyCallback emptyCallback;
    private ArrayList<StackListener> listeners;

    public FragmentStack() {
        backHandled = false;
        locked = false;
        fragments = new ArrayList<>();
    }

    /**
     * Returns null both for an empty list and for a top entry whose referent has been cleared.
     */
    public Fragment getTopFragment() {
        if (fragments.size() > 0) {
            return fragments.get(fragments.size() - 1).get();
        } else {
            return null;
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * The top page is cast to SlideBackFragment and gets the back press first. If it does not
     * consume it, the page beneath is made visible before popping. The result is true whenever the
     * list is non-empty, even if the top page handled the press, and false only for an empty list.
     */
    @Override
    public boolean popChildFragment() {
        boolean ret = false;

        if (this.fragments.size() > 0) {
            Fragment f = getTopFragment();
            SlideBackFragment slideFragment = (SlideBackFragment) f;
            setLocked(true);

            if (!slideFragment.popChildFragment()) {
                setPageVisible(false, true);
                popFragment();
                backHandled = false;
            } else {
                backHandled = true;
            }

            ret = true;
        }

        return ret;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * dispatchHiddenChanged runs first, so an older page of the same class can be dropped before
     * the new one is added. The activity is paused only when the list is empty at that point. A
     * BaseFragment that is already alive or added is ignored, and no listener is told.
     */
    private void pushFragment2(Fragment fragment, int animIn, int animOut) {

        dispatchHiddenChanged(fragment, true);

        if (fragments.size() <= 0) {// 第一个（Fragment）部分
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing() && activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activity).onPaused();
            }
        }
        if (fragment != null) {
            if (fragment instanceof BaseFragment) {// 如果已经包含该Fragment，则不进行操作

                BaseFragment baseFragment = (BaseFragment) fragment;

                if (baseFragment.isAliveOrAdded()) {
                    return;
                }

                baseFragment.setFragmentActive(true);
            }

            // The entry is added before the transaction commits, so getTopFragment already returns
            // the new page during the rest of the push.
            fragments.add(new SoftReference(fragment));

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // There are three cases. If either id is 0, the default right-slide is used. If both
            // are non-zero and neither is -1, they are used for enter, exit, pop-enter and
            // pop-exit. Otherwise, for example (-1, -1), no animation is set. In the last two
            // cases the ids are stored in the arguments so that removal picks the same choice.
            if (animIn != 0 && animOut != 0) {
                if (animIn != -1 && animOut != -1) {
                    fragmentTransaction.setCustomAnimations(animIn,
                            animOut, animIn, animOut);

                    Bundle args = fragment.getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }

                    args.putInt("in_anim", animIn);
                    args.putInt("out_anim", animOut);

                    fragment.setArguments(args);
                } else {
                    Bundle args = fragment.getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }

                    args.putInt("in_anim", animIn);
                    args.putInt("out_anim", animOut);

                    fragment.setArguments(args);
                }
            } else {

                fragmentTransaction.setCustomAnimations(
                        AnimRes.framework_slide_in_right, AnimRes.framework_slide_out_right,
                        AnimRes.framework_slide_in_right, AnimRes.framework_slide_out_right);


            }

            // commitAllowingStateLoss lets a push happen after the activity saved its state; the
            // change may then be lost on restore.
            fragmentTransaction.add(IdRes.base_manage_layout, fragment);
            fragmentTransaction.commitAllowingStateLoss();

            notifyFragmentAdded(fragment);
        }
    }

    private void notifyFragmentRemoved(Fragment fragment) {
        if (listeners != null) {
            for (StackListener listener : listeners) {
                listener.onPopped(fragment);
            }
        }
    }

    private void notifyFragmentAdded(Fragment fragment) {
        if (listeners != null) {
            for (StackListener listener : listeners) {
                listener.onPushed(fragment);
            }
        }
    }

    /**
     * Removes the fragment in both cases and marks it inactive; the fragment must be a
     * BaseFragment. Only bRemove true sets animations, using the in_anim/out_anim arguments saved
     * at push. With no arguments both read as 0, which gives the default slide; -1 gives no
     * animation. bRemove false removes the fragment with no custom animation.
     */
    private void pauseOrResumeFragment(Fragment fragment, boolean bRemove) {
        if (fragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (bRemove) {
                int animIn = 0;
                int animOut = 0;
                Bundle args = fragment.getArguments();
                if (args != null) {
                    animIn = args.getInt("in_anim");
                    animOut = args.getInt("out_anim");
                }
                if (animIn != 0 && animOut != 0) {
                    if (animIn != -1 && animOut != -1) {
                        fragmentTransaction.setCustomAnimations(animIn,
                                animOut, animIn, animOut);
                    }
                } else {
                    fragmentTransaction.setCustomAnimations(
                            AnimRes.framework_slide_in_right, AnimRes.framework_slide_out_right,
                            AnimRes.framework_slide_in_right, AnimRes.framework_slide_out_right);
                }
            }
            fragmentTransaction.remove(fragment);

            ((BaseFragment) fragment).setFragmentActive(false);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * If compareFrag is the top page, it is popped through popChildFragment. Otherwise the list is
     * walked from the bottom and the first match is removed. With checkClsType, a match is an
     * entry of the same class, and only when compareFrag is a SlideBackFragment that does not
     * intercept back. Pushing a second page of one class this way drops the older one. Without
     * checkClsType, a match is the same instance.
     */
    public void dispatchHiddenChanged(Fragment compareFrag, boolean checkClsType) {
        if (this.fragments.size() > 0) {
            Fragment curFragment = getTopFragment();
            if (compareFrag != curFragment) {
                Iterator<SoftReference<Fragment>> it = fragments.iterator();
                while (it.hasNext()) {
                    SoftReference<Fragment> softRef = it.next();
                    Fragment curRef = softRef.get();
                    if (null == curRef) {
                        it.remove();
                        continue;
                    }
                    if (checkClsType) {// 同类页面比较
                        if (curRef.getClass().equals(compareFrag.getClass()) && SlideBackFragment.class.isInstance(compareFrag)
                                && !((SlideBackFragment) compareFrag).shouldInterceptBack()) {
                            it.remove();
                            pauseOrResumeFragment(curRef, false);
                            // Listeners receive compareFrag here, not the removed entry curRef.
                            notifyFragmentRemoved(compareFrag);
                            break;
                        }
                    } else {// 同一实例比较
                        if (curRef == compareFrag) {
                            it.remove();
                            // Animation is used only when no entries follow the removed one in the
                            // list.
                            pauseOrResumeFragment(curRef, !it.hasNext());
                            notifyFragmentRemoved(compareFrag);
                            break;
                        }
                    }
                }
            } else {// 说明FragmentStack中最新的Fragment和compareFrag相同，则需要弹出
                popChildFragment();
            }

        }

    }

    /**
     * Does nothing when the top referent is cleared, because getTopFragment returns null; the
     * entry then stays. The activity is resumed after the last page leaves.
     */
    public void popFragment() {// 弹出后可触发页面切换动画
        Fragment fragment = getTopFragment();
        if (fragment != null) {
            fragments.remove(fragments.size() - 1);
            pauseOrResumeFragment(fragment, true);
            notifyFragmentRemoved(fragment);

            if (getTopFragment() == null) {
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing() && activity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) activity).onResumed();
                }
            }
        }
    }

    /**
     * Builds the page through its no-argument constructor and pushes it. It returns null if the
     * class is not a Fragment or construction throws, and both cases are logged. An exception
     * thrown by the push is caught as well, but the already-built fragment is still returned.
     */
    public Fragment createFragment(Class<?> cls, Bundle args) {
        Fragment fragment = null;
        try {
            Object object = cls.newInstance();

            if (object != null && object instanceof Fragment) {
                fragment = (Fragment) object;
            }

            if (fragment != null && args != null) {
                fragment.setArguments(args);
            }

            if (fragment != null) {
                pushFragment(fragment);
            } else {
                Logger.log("fragment生成失败！！！");
            }
        } catch (Exception e) {
            Logger.log("fragment生成失败！！！" + e);
            e.printStackTrace();
        }

        return fragment;
    }

    public void pushFragment(Fragment fragment) {
        pushFragment2(fragment, 0, 0);
    }

    /**
     * Pass 0 for the default slide, or -1 with the other id non-zero to skip animation; the chosen
     * ids are reused when the page is removed.
     */
    public void pushFragment(Fragment fragment, int animInResId, int animOutResId) {
        pushFragment2(fragment, animInResId, animOutResId);
    }

    /**
     * top selects the top page, otherwise the page beneath it. visible true sets that page's view
     * to VISIBLE; false hands it to FragmentUtil.setFragmentHidden. When the top is null and top
     * is requested, or only one page exists and the page beneath is requested, the activity's own
     * content is beneath, so the activity gets onFocusChanged instead.
     */
    public void setPageVisible(boolean top, boolean visible) {
        if (getTopFragment() == null) {
            if (top) {
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing() && activity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) activity).onFocusChanged(visible);
                } else {
                    if (ConstantsOpenSdk.isDebug) {
                        ToastUtil.showToast("此处可能出现导致白屏111");
                    }
                }
            }
            return;
        }

        if (fragments.size() < 1) {
            return;
        }

        SoftReference<Fragment> softRef = fragments.get(fragments.size() - 1);
        if (softRef.get() == null) {
            return;
        }

        if (top) {
            if (visible) {
                View view = softRef.get().getView();
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                FragmentUtil.setFragmentHidden(softRef.get(), false);
            }
        } else {
            if (fragments.size() < 2) {
                if (fragments.size() == 1) {
                    FragmentActivity activity = getActivity();
                    if (activity != null && !activity.isFinishing() && activity instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) activity).onFocusChanged(visible);
                    } else {
                        if (ConstantsOpenSdk.isDebug) {
                            ToastUtil.showToast("此处可能出现导致白屏222");
                        }
                    }
                }

                // fragments.size() == 1是，fragment应该由activity控制
                return;
            }

            softRef = fragments.get(fragments.size() - 2);
            if (softRef.get() == null) {
                return;
            }

            if (visible) {
                View view = softRef.get().getView();
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                FragmentUtil.setFragmentHidden(softRef.get(), false);
            }
        }
    }

    @Override
    public int getLayoutId() {
        // Child transactions add pages into IdRes.base_manage_layout, which the child fragment
        // manager looks up in the view built from this layout.
        return LayoutRes.framework_fra_manage;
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
    protected void initView(Bundle savedInstanceState) {

        if (emptyCallback != null) {// 在创建后
            emptyCallback.onReady();
        }
    }

    @Override
    protected void loadData() {

    }
}
