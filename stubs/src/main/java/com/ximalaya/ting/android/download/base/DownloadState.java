// Stand-in for the download library's track states, as DownloadManager.getDownloadState and Track.getDownloadStatus give them.
package com.ximalaya.ting.android.download.base;

public class DownloadState {
    public static final int NOADD = -1;
    /** Waiting or paused */
    public static final int WAITING = 0;
    public static final int STARTED = 1;
    public static final int FINISHED = 2;
    public static final int ERROR = 3;
}
