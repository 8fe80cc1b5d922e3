// Stand-in for the maker's SDK model PayInfo (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.pay;

import java.util.List;

import lombok.Getter;

/**
 * The price types an album is sold by (priceType 1 per track, 2 whole album).
 */
public class PayInfo {
    @Getter private List<PriceTypeDetailBean> priceTypeDetail;
    @Getter private int composedPriceType;

    public static class PriceTypeDetailBean {
        @Getter private double price;
        @Getter private double discountedPrice;
        @Getter private int priceType;
        @Getter private int stock;
    }
}
