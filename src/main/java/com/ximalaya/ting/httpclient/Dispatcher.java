/*
 * Contract for handing a CancelableRunnable out for running and for cancelling one.
 */
package com.ximalaya.ting.httpclient;

public interface Dispatcher {

    void dispatch(CancelableRunnable task);

    void cancel(CancelableRunnable task);
}
