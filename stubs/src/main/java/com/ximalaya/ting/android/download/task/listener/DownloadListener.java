// Stand-in for the download library's status listener (the app logs each event).
package com.ximalaya.ting.android.download.task.listener;

import com.ximalaya.ting.android.download.task.DownloadTask;
import com.ximalaya.ting.android.download.task.request.DownloadRequest;

/**
 * Called on the main thread: onWaiting when a task is queued, onStart and onRequestCreated when a worker
 * takes it, then onSuccess (result: the saved File) or onError, then onFinished; onRemoved when deleted.
 */
public interface DownloadListener {
    void onWaiting(DownloadTask task);

    void onStart(DownloadTask task);

    void onRequestCreated(DownloadRequest request);

    void onSuccess(DownloadRequest request, Object result);

    void onRemoved(DownloadRequest request);

    void onError(DownloadRequest request, Throwable ex, boolean isCallbackError);

    void onFinished(DownloadRequest request);
}
