// Stand-in for the maker's SDK model AlbumBoughtStatus (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.pay;

import lombok.Getter;

public class AlbumBoughtStatus {
    @Getter private boolean hasBought;
}
