/*
 * Deprecated activity base that hands the subclass's arguments to ArgsHelper, registers itself as
 * the application's top activity on create and resume, and shows the shared fragment layout. It
 * also keeps an extras bundle across re-creation. On first creation the extras come from the
 * launching intent. onSaveInstanceState merges them into the saved state, so after re-creation the
 * saved bundle itself becomes the extras.
 */
package com.ximalaya.ting.android.framework.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.FrameworkResourceIds;
import com.ximalaya.ting.android.framework.util2.ArgsHelper;

/**
 * use {@link BaseFragmentActivity} instead
 */
@Deprecated
abstract public class BaseActivity extends Activity {

    /**
     * onCreate中交给ArgsHelper处理的参数
     */
    abstract public Object[] getArgs();

    private Bundle extras;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ArgsHelper.setArgs(this, getArgs());
        super.onCreate(savedInstanceState);

        BaseApplication.setTopActivity(this);
        ((BaseApplication) getApplication()).initIfNeeded();

        setContentView(FrameworkResourceIds.LayoutRes.framework_act_fragment);

        // getExtras may return null when the intent has no extras, and onSaveInstanceState then
        // skips the merge.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        }
        else {
            extras = savedInstanceState;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Written before super, so the fresh system state replaces any old copy among the extras.
        if (extras != null)
            outState.putAll(extras);

        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onResume() {
        super.onResume();

        BaseApplication.setTopActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
