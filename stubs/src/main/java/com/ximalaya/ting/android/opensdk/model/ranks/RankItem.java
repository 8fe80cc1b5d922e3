// Stand-in for the maker's SDK model RankItem (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.ranks;

import lombok.Getter;

public class RankItem {
    @Getter private String title;
    @Getter private String contentType;
}
