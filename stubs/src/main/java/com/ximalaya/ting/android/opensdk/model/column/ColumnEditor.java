// Stand-in for the maker's SDK model ColumnEditor (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.column;

import lombok.Getter;

public class ColumnEditor {
    @Getter private String nickName;
}
