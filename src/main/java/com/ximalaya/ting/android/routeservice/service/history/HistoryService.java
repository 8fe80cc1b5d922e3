/*
 * Declares the history operations a service implementation offers to the screens. As an IService
 * it is made and initialised by ServiceRouter under a registered interface key. IPlayerService
 * extends it with the player's writes. Track history is listed as HistoryModel entries and radio
 * history separately as Radio objects.
 */
package com.ximalaya.ting.android.routeservice.service.history;

import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.routeservice.base.IService;
import com.ximalaya.ting.android.routeservice.base.IXmDataChangedCallback;

import java.util.List;

/**
 * Listening history as the screens read and change it.
 */
public interface HistoryService extends IService {

    void markAllDeleted(boolean isRadio);

    void deleteRadioHistory(Radio radio);

    Track getTrackByAlbumId(long albumId);

    Radio getRadioById(long radioId);

    List<HistoryModel> getHistoryList();

    int getHistoryCount();

    List<Radio> getRadioHistoryList();

    /**
     * Registered callbacks are removed with removeDataChangedCallback.
     */
    void addDataChangedCallback(IXmDataChangedCallback callback);

    void removeDataChangedCallback(IXmDataChangedCallback callback);

    int getAlbumSort(long albumId);

    /**
     * Stores a per-album sort value that getAlbumSort reads back.
     */
    void setAlbumSort(long albumId, int direction);

    void clearPlayList();

    void clearLocalHistory();
}
