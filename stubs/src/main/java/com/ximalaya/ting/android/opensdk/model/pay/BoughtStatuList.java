// Stand-in for the maker's SDK model BoughtStatuList (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.pay;

import java.util.List;

import lombok.Getter;

public class BoughtStatuList {
    @Getter private List<AlbumBoughtStatus> boughtStatus;
}
