// Stand-in for the maker's SDK model BatchAlbumList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

import lombok.Getter;

public class BatchAlbumList {
    @Getter private List<Album> albums;
}
