// Stand-in for the maker's SDK model UpdateBatch (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import lombok.Getter;

public class UpdateBatch {
    @Getter private long albumId;
    @Getter private long trackId;
    @Getter private String trackTitle;
    @Getter private long updateAt;
}
