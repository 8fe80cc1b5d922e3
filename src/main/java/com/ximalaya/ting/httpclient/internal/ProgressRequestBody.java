/*
 * Wraps an OkHttp request body so that writes to the network report the cumulative byte count
 * through a listener on the main thread. writeTo puts a counting ForwardingSink around the
 * outgoing sink, lets the delegate body write into it, then flushes. Each counted write cancels
 * the previous progress task if it is still queued and dispatches a new one, so a busy main thread
 * gets the latest count instead of a backlog. Tasks go through the dispatcher under the request,
 * so a canceled request gets no further progress calls.
 */
package com.ximalaya.ting.httpclient.internal;

import com.ximalaya.ting.httpclient.CancelableRunnable;
import com.ximalaya.ting.httpclient.MainThreadDispatcher;
import com.ximalaya.ting.httpclient.ProgressListener;
import com.ximalaya.ting.httpclient.Request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;
    private final ProgressListener listener;
    private BufferedSink sink;
    private final Request tag;

    public ProgressRequestBody(RequestBody delegate, Request tag, ProgressListener listener) {
        this.delegate = delegate;
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    /**
     * -1 is OkHttp's value for an unknown length, and the listener then receives -1 as the total.
     */
    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each call builds a fresh ProgressSink, so the count starts again at zero if the body is
        // written a second time.
        this.sink = Okio.buffer(new ProgressSink(sink));
        delegate.writeTo(this.sink);
        // The buffered wrapper holds bytes until it emits them, and ProgressSink only counts what
        // reaches it. Without the flush, the tail of the body would be neither forwarded nor
        // reported.
        this.sink.flush();
    }

    private final class ProgressSink extends ForwardingSink {
        /**
         * A running total for this sink, read by the progress task at the moment it runs.
         */
        private long bytesWritten;
        private CancelableRunnable pendingTask;

        public ProgressSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            if (listener != null) {
                if (pendingTask != null) {
                    // Drops the earlier task if it has not run yet, so only the newest progress
                    // update stays queued.
                    MainThreadDispatcher.getInstance().cancel(pendingTask);
                }
                pendingTask = new CancelableRunnable(tag, new Runnable() {
                    @Override
                    public void run() {
                        // bytesWritten is read when the task runs, not when it was created, so the
                        // value can exceed the count at dispatch time.
                        listener.onProgress(bytesWritten, contentLength());
                    }
                });
                MainThreadDispatcher.getInstance().dispatch(pendingTask);
            }
        }
    }
}
