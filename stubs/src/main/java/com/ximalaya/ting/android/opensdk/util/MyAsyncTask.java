// Stand-in for the maker's SDK async task: android.os.AsyncTask run on the shared thread pool.
package com.ximalaya.ting.android.opensdk.util;

import android.os.AsyncTask;

public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Runs on the thread pool (execute() runs tasks one after another).
     */
    @SafeVarargs
    public final MyAsyncTask<Params, Progress, Result> myexec(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }
}
