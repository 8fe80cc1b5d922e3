package com.ximalaya.ting.httpclient;

/**
 * Runs a request's handler callbacks, e.g. on a chosen thread.
 */
public interface CallbackExecutor {

    void post(CancelableRunnable task);
}
