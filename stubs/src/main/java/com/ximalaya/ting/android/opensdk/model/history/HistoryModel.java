// Stand-in for the maker's SDK listening-history entry (a track or a radio), kept as JSON by HistoryManager.
package com.ximalaya.ting.android.opensdk.model.history;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import lombok.Getter;
import lombok.Setter;

public class HistoryModel {
    public boolean isRadio;
    @Getter private Track track;
    @Getter private Radio radio;
    @Getter private long albumId;
    @Getter private String albumTitle;
    /** Play-list order when it was played: 0 ascending, 1 descending. */
    @Getter @Setter private int direction;
    private long startedAt;
    @Getter private long endedAt;
    /** Last change (play end, or the item's own update time for entries made from older data). */
    @Getter private long updateAt;
    @Getter @Setter private boolean deleted;
    @Setter private long deleteTime;
    @Setter private boolean sync;

    public HistoryModel(Track track, boolean sync) {
        this.track = track;
        this.sync = sync;
        if (track.getAlbum() != null) {
            albumId = track.getAlbum().getAlbumId();
            albumTitle = track.getAlbum().getAlbumTitle();
        }
        updateAt = track.getUpdatedAt();
    }

    public HistoryModel(Radio radio, boolean sync) {
        this.radio = radio;
        this.sync = sync;
        isRadio = true;
        updateAt = radio.getUpdateAt();
    }

    public void setStartEndTime(long startedAt, long endedAt) {
        this.startedAt = startedAt;
        setEndedAt(endedAt);
    }

    public void setEndedAt(long endedAt) {
        this.endedAt = endedAt;
        updateAt = endedAt;
    }
}
