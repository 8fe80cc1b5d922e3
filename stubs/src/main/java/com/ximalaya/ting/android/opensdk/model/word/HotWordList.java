// Stand-in for the maker's SDK model HotWordList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.word;

import java.util.List;

import lombok.Getter;

public class HotWordList {
    @Getter private List<HotWord> hotWordList;
}
