// Stand-in for the maker's SDK model BatchTrackList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

import lombok.Getter;

public class BatchTrackList {
    @Getter private List<Track> tracks;
}
