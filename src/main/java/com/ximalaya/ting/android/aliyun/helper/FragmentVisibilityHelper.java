/*
 * Derives one visible flag from the resumed state kept here and the fragment's own hint and hidden
 * state, and reports it through VisibilityCallback. The host forwards its lifecycle:
 * onFragmentShown, onFragmentResumed, onFragmentPaused and dispatchVisibilityToChildren each
 * recompute the flag through updateVisibility, which calls back only when the flag changes.
 */
package com.ximalaya.ting.android.aliyun.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Tracks whether a fragment is visible to the user: resumed, with a true user-visible hint and
 * not hidden. The callback hears each change, and each resume or pause together with the current
 * visibility. A parent's hint is passed to child fragments that take the same callback.
 */
public class FragmentVisibilityHelper {
    private final Fragment fragment;
    private final VisibilityCallback callback;
    /**
     * Only stored for the caller through setLoaded and isLoaded; the helper itself never reads it.
     */
    private boolean loaded;
    /**
     * The last value passed to onVisibilityChanged. It starts false, so the first visible state is
     * always reported.
     */
    private boolean visible;
    private boolean resumed;

    public FragmentVisibilityHelper(Fragment fragment, VisibilityCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public void onFragmentShown() {
        updateVisibility();
    }

    public void onFragmentResumed() {
        resumed = true;
        updateVisibility();
        // Called after updateVisibility, so it receives the freshly computed value even when
        // nothing changed.
        callback.onVisibilityAndResumeChanged(visible, true);
    }

    public void onFragmentPaused() {
        resumed = false;
        updateVisibility();
        callback.onVisibilityAndResumeChanged(visible, false);
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void dispatchVisibilityToChildren(boolean isVisibleToUser) {
        if (fragment.isAdded()) {
            FragmentManager manager = fragment.getChildFragmentManager();
            List<Fragment> children = manager != null ? manager.getFragments() : null;
            if (children != null) {
                for (Fragment child : children) {
                    if (child instanceof VisibilityCallback && child.isAdded()) {
                        ((VisibilityCallback) child).onParentVisibilityChanged(isVisibleToUser);
                    }
                }
            }
        }
        // The fragment's own flag is recomputed from getUserVisibleHint, not from the argument, so
        // the caller must set the hint before calling this.
        updateVisibility();
    }

    private void updateVisibility() {
        // For example, a fragment that is resumed with a true hint but hidden gives false.
        boolean nowVisible = resumed && fragment.getUserVisibleHint() && !fragment.isHidden();
        if (nowVisible != visible) {
            visible = nowVisible;
            callback.onVisibilityChanged(nowVisible);
        }
    }

    public interface VisibilityCallback {
        void onVisibilityChanged(boolean isVisibleToUser);

        boolean needsLoad();

        void onParentVisibilityChanged(boolean isVisibleToUser);

        void onVisibilityAndResumeChanged(boolean isVisibleToUser, boolean isResumed);
    }
}
