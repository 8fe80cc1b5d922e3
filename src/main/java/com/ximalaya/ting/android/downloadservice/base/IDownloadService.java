/*
 * Extends IDownload with the service side of downloads, joining the router's IService and
 * IUserStateChanged contracts. It adds registration of download callbacks and data-change
 * listeners, the dispatch calls that feed them, database and Context access, track quality
 * settings and task creation. Events travel as an int code plus a Track through
 * dispatchDownloadEvent, and IDownloadCallback declares int codes of that form.
 */
package com.ximalaya.ting.android.downloadservice.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.routeservice.base.IService;

import java.util.List;

public interface IDownloadService extends IDownload , IUserStateChanged , IService{

    boolean isFetchDataBase();

    void setFetchDataBase(boolean isFetchDataBase);

    void initData();

    void notifyContentObserver();

    void registerDownloadCallback(IDownloadCallback downloadCallback);

    void unRegisterDownloadCallback(IDownloadCallback downloadCallback);

    void unRegisterAllCallback();

    /**
     * Listeners are added and removed through the three DataChangeListener methods below and
     * receive one boolean in each notification.
     */
    public interface OnDataChangedListener {

        void onReady(boolean firstReady);
    }

    void registerDataChangeListener(OnDataChangedListener onDataChangedListener);

    void unRegisterDataChangeListener(OnDataChangedListener onDataChangedListener);

    void unRegisterAllDataChangeListener();

    void dispatchDownloadEvent(int event, Track track);

    void dispatchDataChangeEvent(boolean firstReady);

    SQLiteDatabase getDatabase();

    Context getContext();
    void showErrorTips(DownLoadTipsMsg downLoadTipsMsg);
    boolean isTrackQualitySettingActive();

    void activeTrackQualitySetting();

    void setTrackQualityLevel(int currentSelect);

    int getTrackQualityLevel();

    void changeDownloadDataByUserId(long userId);

    void checkUnUseImgAtRemoveAlbumOrRemoveAll(List<BaseDownloadTask> needRemoveTasks);

    void checkUnUseImgAtRemoveList(List<BaseDownloadTask> tasks, List<BaseDownloadTask> needRemoveTasks);

    void checkUnUseImgAtRemoveOneTrack(Track track, List<BaseDownloadTask> needRemoveTasks);

    Track queryTaskFromCacheById(long trackId);

    void addTasks(List<Track> tracks);

    void addTasks(List<Track> tracks, IDataCallBack dataCallBack);

    /**
     * The single-track add returns a boolean, while the list forms return nothing or report
     * through an IDataCallBack. The second overload adds an isSync flag.
     */
    boolean addTask(Track track);

    boolean addTask(Track track, boolean isSync);
}
