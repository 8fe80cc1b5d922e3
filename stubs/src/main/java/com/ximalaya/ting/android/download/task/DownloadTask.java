// Stand-in for the download library's task: one track queued for download, its state and request.
package com.ximalaya.ting.android.download.task;

import com.ximalaya.ting.android.download.task.request.DownloadRequest;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import lombok.Getter;
import lombok.Setter;

/**
 * Saved with the task list (Gson); the run number is not: it tells a worker whether a pause and resume
 * has handed the task to a newer run.
 */
public class DownloadTask {
    public enum DownloadStatus { WAITING, STARTED, PAUSED, FINISHED, ERROR, REMOVED }

    @Getter private final Track track;
    @Getter private final DownloadRequest request;
    @Getter @Setter private volatile DownloadStatus status;
    private transient volatile int run;

    public DownloadTask(Track track, DownloadRequest request) {
        this.track = track;
        this.request = request;
        this.status = DownloadStatus.WAITING;
    }

    /** Starts a new run (the caller holds the manager's lock); a worker still busy with an older one stops. */
    public int nextRun() {
        return ++run;
    }

    public boolean isRun(int run) {
        return this.run == run;
    }

    @Override
    public String toString() {
        return "DownloadTask{track=" + track.getDataId() + ", status=" + status + "}";
    }
}
