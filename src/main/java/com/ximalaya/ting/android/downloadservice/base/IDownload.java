/*
 * Declares the download manager's public operations, most of them keyed by a Track or an album id.
 * Queries return downloaded tracks, albums and total size, or BaseDownloadTask lists split into
 * finished, unfinished and downloading. Control calls start, pause, resume, restart or prioritize
 * one task or all of them. Delete calls remove downloaded, downloading or all tasks.
 */
package com.ximalaya.ting.android.downloadservice.base;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.IDbDataCallBack;

import java.util.List;

public interface IDownload {

    long getDownloadedFileSize();

    /**
     * Albums come back as plain Objects, so callers must cast to whatever type the implementation
     * stores.
     */
    List<Object> getDownLoadedAlbumList();

    List<Track> getSortedDownloadedFreeTrack();

    List<Track> getSortedDownloadedTrack();

    List<Track> getDownloadedTrackListInAlbum(long albumId);

    void removeAllTrackListInAlbum(long albumId);

    void deleteDownloadedTasks(List<Track> tracks);

    void deleteDownloadedTasks(Track track);

    void deleteTask(Track track);

    boolean hasUnFinishDownload();

    void updateFavorState(long albumId, boolean isFavor, boolean isNeedPost);

    List<BaseDownloadTask> getUnfinishedTasks();

    List<BaseDownloadTask> getFinishedTasks();

    void priorityTask(Track track);

    List<BaseDownloadTask> getAllDownloadingTask();

    void startTask(Track track);

    void pauseTask(Track track);

    void restartTask(Track track);

    int getDownloadStatus(Track track);

    String getDownloadSavePath(Track track);

    void resumeTask(Track object);

    void pauseAllTask(boolean includeFinished, boolean needToast);

    /**
     * Same shape as pauseAllTask with an extra uid of the same kind BaseDownloadTask carries in
     * getUid.
     */
    void pauseAllTaskWithUid(boolean includeFinished, boolean needToast, long uid);

    void resumeAllTask(boolean needToast);

    void deleteDownloadingTask(Track track);

    /**
     * Unlike the other delete calls, this one reports its Integer result through the
     * IDbDataCallBack instead of a return value.
     */
    void deleteAllDownloadingTask(IDbDataCallBack<Integer> iDbDataCallBack);

    void deleteAllDownloadedTask();

    void deleteAllTask();

    void resumeAllTask();

    boolean isDownloaded(Track track);

    boolean isDownloadedAndFileExist(Track track);

    boolean isAddToDownload(Track track);

    void resetDownloadSavePath(Track track);

    void destroy();
}
