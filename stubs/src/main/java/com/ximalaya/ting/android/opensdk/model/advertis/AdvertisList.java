// Stand-in for the maker's SDK model AdvertisList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.advertis;

import java.util.List;

import lombok.Getter;

public class AdvertisList {
    @Getter private List<Advertis> advertisList;
}
