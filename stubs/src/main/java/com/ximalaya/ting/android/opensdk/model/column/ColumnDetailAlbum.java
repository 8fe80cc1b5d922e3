// Stand-in for the maker's SDK model ColumnDetailAlbum (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.column;

import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

import lombok.Getter;

public class ColumnDetailAlbum extends ColumnDetail {
    @Getter private List<Album> albumList;
}
