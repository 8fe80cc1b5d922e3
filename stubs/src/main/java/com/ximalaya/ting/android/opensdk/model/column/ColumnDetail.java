// Stand-in for the maker's SDK model ColumnDetail (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.column;

import lombok.Getter;

/**
 * The detail request answers a ColumnDetailAlbum (type 1) or a ColumnDetailTrack (type 2).
 */
public class ColumnDetail {
    @Getter private int columnContentType;
    @Getter private String columnIntro;
    @Getter private ColumnEditor columnEditor;
}
