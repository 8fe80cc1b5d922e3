package com.ximalaya.ting.android.aliyun;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test of the app in a sandbox of its own, as if in a fresh process: the app's and its
 * libraries' singletons start empty, as they do when Android starts the app.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A configuration that differs per test (a class name nothing uses) gets a sandbox of its own.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(getTestClass().getName() + "$" + method.getName() + "$Process")
                .build();
    }
}
