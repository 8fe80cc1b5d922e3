/*
 * Listener for per-track download events: every method but onDelete receives the affected Track,
 * and integer event codes are declared beside the methods.
 */
package com.ximalaya.ting.android.downloadservice.base;

import com.ximalaya.ting.android.opensdk.model.track.Track;

public interface IDownloadCallback {
    void onDownloadProgress(Track track);

    void onStartNewTask(Track track);

    void onCancel(Track track);

    void onComplete(Track track);

    void onUpdateTrack(Track track);

    void onError(Track track);

    /**
     * The codes are 1 and 3 to 8, listed out of numeric order; none of them uses 2.
     */
    int EVENT_PROGRESS = 1;
    int EVENT_COMPLETE = 4;
    int EVENT_START_NEW_TASK = 3;
    int EVENT_CANCEL = 6;
    int EVENT_UPDATE_TRACK = 5;
    int EVENT_DELETE = 8;
    int EVENT_ERROR = 7;

    void onDelete();
}
