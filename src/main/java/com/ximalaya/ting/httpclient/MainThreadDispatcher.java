/*
 * Runs a request's callback on the Android main thread unless the request was canceled first. Both
 * dispatch and cancel lock on the request's tag object, so a cancel cannot slip between the
 * canceled-check and the posting of the task. Off the main thread the task is wrapped in a message
 * on a main-looper Handler, and cancel removes a task from that Handler while it is still queued.
 */
package com.ximalaya.ting.httpclient;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs callbacks on the main thread, posting them through a {@link Handler} when called from another thread.
 */
public class MainThreadDispatcher{
    /**
     * The holder class is initialized on the first call, and JVM class initialization ensures that
     * only one dispatcher is ever built, even when several threads call first at once.
     */
    public static Dispatcher getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        final static Dispatcher instance = new Dispatcher() {
            Handler handler;
            {
                handler = new Handler(Looper.getMainLooper());
            }

            @Override
            public void dispatch(CancelableRunnable task) {
                synchronized (task.request.tag){
                    // Tasks of a canceled request are dropped without running. On the main thread
                    // the task runs inline and synchronously, while this thread still holds the
                    // tag lock.
                    if(!task.request.isCanceled()){
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            task.run();
                        }else {
                            Message message = Message.obtain(handler, task);
                            // Setting obj to the tag lets Handler methods that take a token object
                            // match this message by its request tag.
                            message.obj = task.request.tag;
                            handler.sendMessage(message);
                        }
                    }
                }
            }

            @Override
            public void cancel(CancelableRunnable task) {
                synchronized (task.request.tag){
                    // Only a task still waiting in the queue is removed; a task that already ran
                    // inline or has started running is unaffected.
                    handler.removeCallbacks(task);
                }
            }
        };
    }
}
