// Stand-in for the maker's SDK model ColumnDetailTrack (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.column;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

import lombok.Getter;

public class ColumnDetailTrack extends ColumnDetail {
    @Getter private List<Track> trackList;
}
