// Stand-in for the maker's SDK model Track (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.track;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.TrackAlbum;

import lombok.Getter;
import lombok.Setter;

/**
 * Times in ms, durations in s, sizes in bytes. kind is "track" or "paid_track".
 */
public class Track extends PlayableModel {
    @Getter private String trackTitle;
    @Getter private TrackAlbum album;
    @Getter private Announcer announcer;
    @Getter private String coverUrlSmall;
    @Getter private String coverUrlMiddle;
    @Getter private String coverUrlLarge;
    @Getter private long createdAt;
    @Getter private long updatedAt;
    @Getter private int duration;
    @Getter private long playCount;
    @Getter private int sampleDuration;
    @Getter private boolean paid;
    @Getter private boolean free;
    @Getter @Setter private boolean authorized;
    @Getter private boolean trailer;
    @Getter private String playUrl;
    @Getter private String downloadUrl;
    @Getter @Setter private long downloadSize;
    @Getter @Setter private long downloadedSize;
    @Getter @Setter private int downloadStatus;
    @Getter @Setter private String downloadedSaveFilePath;

    /**
     * The first non-empty of the large, middle and small covers.
     */
    public String getValidCover() {
        if (!TextUtils.isEmpty(coverUrlLarge)) {
            return coverUrlLarge;
        }
        if (!TextUtils.isEmpty(coverUrlMiddle)) {
            return coverUrlMiddle;
        }
        return coverUrlSmall;
    }

    /**
     * A free track, a free or trailer part of a paid album, or a bought one.
     */
    public boolean canPlayTrack() {
        return !paid || free || authorized || trailer;
    }
}
