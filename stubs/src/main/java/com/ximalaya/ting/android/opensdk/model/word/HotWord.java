// Stand-in for the maker's SDK model HotWord (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.word;

import lombok.Getter;

public class HotWord {
    @Getter private String searchword;
}
