package com.ximalaya.ting.android.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ximalaya.ting.android.framework.activity.BaseFragmentActivity;

/**
 * A main activity as the app's is built on the framework: one FragmentStack over the content, back
 * pops its top page, and a page closed by sliding is handed back here to be taken off the stack.
 * (SlideBackFragment hands pages back only to an activity whose class name holds "MainActivity".)
 */
public class HostMainActivity extends BaseFragmentActivity {

    FragmentStack stack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stack = new FragmentStack();
        replaceFragment(android.R.id.content, stack);
    }

    @Override
    public void attachFragment(Fragment fragment) {
        stack.dispatchHiddenChanged(fragment, false);
    }

    @Override
    public void onBackPressed() {
        if (!stack.popChildFragment()) {
            super.onBackPressed();
        }
    }
}
