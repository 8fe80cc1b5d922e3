package com.ximalaya.ting.android.routeservice.service.history;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * The player's side of the history: records what plays, saves and restores the play list.
 */
public interface IPlayerService extends HistoryService {

    void putRadio(Radio radio);

    void updateRadioEndTime(long scheduleId, long endTime);

    void addPlayListLoadListener(PlayListLoadListener listener);

    void resetPlayListLoadState();

    void putTrack(Track track);

    void savePlayList();

    void restorePlayList(boolean needPlay);
}
