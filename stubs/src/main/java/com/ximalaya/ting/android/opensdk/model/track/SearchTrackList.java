// Stand-in for the maker's SDK model SearchTrackList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.track;

public class SearchTrackList extends CommonTrackList<Track> {
}
