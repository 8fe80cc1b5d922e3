/*
 * Contract for one download job: a Runnable whose run does the work, carrying its Track, owner
 * uid, save path, running flag and integer status, plus its IDownloadProvider and Context.
 */
package com.ximalaya.ting.android.downloadservice.base;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.track.Track;

public interface BaseDownloadTask extends Runnable {
    boolean isRunning();

    void setRunning(boolean running);

    long getUid();

    void setUid(long uid);

    String getSaveFilePath();

    void setSaveFilePath(String path);

    Track getTrack();

	int getDownloadStatus();

	void setDownloadStatus(int status);

	IDownloadProvider getDownloadProvider();

	Context getContext();
}
