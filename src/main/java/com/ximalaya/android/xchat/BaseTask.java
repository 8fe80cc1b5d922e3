/*
 * Base for runnable chat tasks: holds the dispatcher they report to and a seqId that subclasses
 * stamp on requests and results.
 */
package com.ximalaya.android.xchat;

public abstract class BaseTask implements Runnable {
    protected ChatDispatcher listener;
    protected long seqId;

    public BaseTask(ChatDispatcher listener) {
        this.listener = listener;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public long getSeqId() {
        return seqId;
    }
}
