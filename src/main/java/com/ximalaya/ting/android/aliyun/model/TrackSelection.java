/*
 * Pairs a Track with two public flags, selected and pending, which callers read and write directly
 * without accessors.
 */
package com.ximalaya.ting.android.aliyun.model;

import com.ximalaya.ting.android.opensdk.model.track.Track;

public class TrackSelection {
    public boolean selected;
    public boolean pending;
    private Track track;

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }
}
