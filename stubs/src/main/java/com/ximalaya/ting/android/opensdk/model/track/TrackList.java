// Stand-in for the maker's SDK model TrackList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.track;

public class TrackList extends CommonTrackList<Track> {
}
