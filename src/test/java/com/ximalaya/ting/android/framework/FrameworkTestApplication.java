package com.ximalaya.ting.android.framework;

/**
 * The framework's application base with nothing to initialise, for tests of framework screens.
 */
public class FrameworkTestApplication extends BaseApplication {

    @Override
    public void onAppInit() {
    }
}
