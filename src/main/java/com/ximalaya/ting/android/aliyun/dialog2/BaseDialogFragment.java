/*
 * Base class for this package's dialog fragments. findView looks up a child of the fragment's root
 * view and returns null before that view exists. showFragment hands a fragment, tag and child tag
 * to MainActivity.showFragment2; the one-argument form uses 0 for both tags.
 */
package com.ximalaya.ting.android.aliyun.dialog2;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ximalaya.ting.android.aliyun.activity.MainActivity;

public class BaseDialogFragment extends DialogFragment {

    protected View findView(int viewId) {
        View rootView = getView();
        if (rootView != null) {
            return rootView.findViewById(viewId);
        } else {
            return null;
        }
    }

    public void showFragment(Fragment fragment, int tag, int childTag) {
        Activity activity = getActivity();
        // Nothing is shown when the activity is gone, is finishing, or is not a MainActivity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showFragment2(fragment, tag, childTag);
        }
    }

    public void showFragment(Fragment fragment) {
        showFragment(fragment, 0, 0);
    }
}
