// Stand-in for the maker's SDK model SearchAlbumList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

import lombok.Getter;

public class SearchAlbumList {
    @Getter private List<Album> albums;
    @Getter private int totalPage;
}
