// Stand-in for the maker's SDK model Column (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.column;

import lombok.Getter;

/**
 * columnContentType 1 = albums, 2 = tracks.
 */
public class Column {
    @Getter private long columnId;
    @Getter private String columnTitle;
    @Getter private String columnSubTitle;
    @Getter private String columnFootNote;
    @Getter private String coverUrlSmall;
    @Getter private int columnContentType;
    @Getter private long releasedAt;
}
