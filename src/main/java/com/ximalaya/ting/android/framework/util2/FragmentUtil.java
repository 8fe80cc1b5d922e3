package com.ximalaya.ting.android.framework.util2;

import android.support.v4.app.Fragment;
import android.view.View;

public class FragmentUtil {

    /**
     * Hides a page's view without a fragment transaction (the page stays added and resumed):
     * removed from layout when gone is set, else only made invisible. The page shows again when
     * its view is made VISIBLE.
     */
    public static void setFragmentHidden(Fragment fragment, boolean gone) {
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        fragment.getView().setVisibility(gone ? View.GONE : View.INVISIBLE);
    }

    /**
     * Tells an added fragment, and through it its child pages, that it was hidden or shown
     * without a transaction (e.g. its activity paused or resumed). A null or detached fragment is
     * ignored.
     */
    public static void dispatchVisibility(Fragment fragment, boolean hidden) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        fragment.onHiddenChanged(hidden);
    }
}
