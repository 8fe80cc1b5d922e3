// Stand-in for the download library's track listener (one interface for all the screens).
package com.ximalaya.ting.android.download.listener;

import com.ximalaya.ting.android.download.task.DownloadTask;
import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * Called on the main thread. onProgress comes at most twice a second; onDataChanged when tasks are added or
 * removed; onAllComplete when no task is waiting or running any more.
 */
public interface DownloadListener2 {
    default void onStart(Track track) {
    }

    default void onPause(Track track) {
    }

    default void onProgress(Track track, long done, long total) {
    }

    default void onComplete(Track track) {
    }

    default void onError(Track track, Throwable e) {
    }

    default void onRemoved(Track track) {
    }

    default void onStatusChanged(Track track, DownloadTask.DownloadStatus status) {
    }

    default void onDataChanged() {
    }

    default void onAllComplete() {
    }
}
