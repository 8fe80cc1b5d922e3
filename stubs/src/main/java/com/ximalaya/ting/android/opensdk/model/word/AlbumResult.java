// Stand-in for the maker's SDK model AlbumResult (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.word;

import lombok.Getter;

public class AlbumResult {
    @Getter private String albumTitle;
    @Getter private String hightlightAlbumTitle;
    @Getter private String coverUrlSmall;
    @Getter private String categoryName;
}
