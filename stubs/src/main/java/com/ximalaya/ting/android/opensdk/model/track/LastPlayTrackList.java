// Stand-in for the maker's SDK model LastPlayTrackList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.track;

public class LastPlayTrackList extends CommonTrackList<Track> {
}
