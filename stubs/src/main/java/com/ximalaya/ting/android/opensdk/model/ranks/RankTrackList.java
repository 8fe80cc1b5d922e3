// Stand-in for the maker's SDK model RankTrackList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.ranks;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

import lombok.Getter;

public class RankTrackList {
    @Getter private List<Track> trackList;
    @Getter private int totalPage;
}
