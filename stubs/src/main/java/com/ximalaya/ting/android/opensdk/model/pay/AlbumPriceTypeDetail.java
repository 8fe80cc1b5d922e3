// Stand-in for the maker's SDK model AlbumPriceTypeDetail (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.pay;

import lombok.Getter;

/**
 * priceType 1 = per track, 2 = whole album.
 */
public class AlbumPriceTypeDetail {
    @Getter private int priceType;
    @Getter private double price;
    @Getter private double discountedPrice;
    @Getter private boolean promote;
    @Getter private long promoteStart;
    @Getter private long promoteEnd;
}
