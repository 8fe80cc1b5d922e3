/*
 * Reads pricing from an album's first price-type entry and formats price labels. The three getters
 * share one guard: a null album, a null or empty price list, or a null first entry yields 0. As a
 * result, isWholeAlbum and isPerTrack are both false for such albums. buildPriceText returns an
 * AliyunCredentials object used as a pair holder: the discounted price text sits in the
 * access-key-id slot and the original price text in the secret slot.
 */
package com.ximalaya.ting.android.aliyun.pay;

import com.ximalaya.ting.android.aliyun.model.AliyunCredentials;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.pay.AlbumPriceTypeDetail;

import java.util.List;

public class AlbumPrices {
    public static int getPriceType(Album album) {// 扣费模式，1:单集，2:全集
        List<AlbumPriceTypeDetail> priceTypeInfos;
        if (album != null && (priceTypeInfos = album.getPriceTypeInfos()) != null && priceTypeInfos.size() > 0) {
            AlbumPriceTypeDetail priceTypeDetail = priceTypeInfos.get(0);
            if (priceTypeDetail != null) {
                return priceTypeDetail.getPriceType();
            }
        }
        // 0 matches neither known mode (1 per track, 2 whole album).
        return 0;
    }

    public static boolean isWholeAlbum(Album album) {// 2:全集
        return getPriceType(album) == 2;
    }

    public static boolean isPerTrack(Album album) {// 1:单集
        return getPriceType(album) == 1;
    }

    public static double getDiscountedPrice(Album album) {// 优惠后的价格
        List<AlbumPriceTypeDetail> priceTypeInfos;
        if (album != null && (priceTypeInfos = album.getPriceTypeInfos()) != null && priceTypeInfos.size() > 0) {
            AlbumPriceTypeDetail priceTypeDetail = priceTypeInfos.get(0);
            if (priceTypeDetail != null) {
                return priceTypeDetail.getDiscountedPrice();
            }
        }
        return 0;
    }

    public static double getPrice(Album album) {
        List<AlbumPriceTypeDetail> priceTypeInfos;
        if (album != null && (priceTypeInfos = album.getPriceTypeInfos()) != null && priceTypeInfos.size() > 0) {
            AlbumPriceTypeDetail priceTypeDetail = priceTypeInfos.get(0);
            if (priceTypeDetail != null) {
                return priceTypeDetail.getPrice();
            }
        }
        return 0;
    }

    /**
     * Build a text which displays the price for this single album price type
     *
     * @param data         price and price type detail
     * @param isPerTrackId 当priceType 为1 (单集购买)时,为 true 会在原价后添加"/集", 为 false 则不添加
     */
    public static AliyunCredentials buildPriceText(AlbumPriceTypeDetail data, boolean isPerTrackId) {
        // A price type other than 1 or 2 leaves both texts as a bare currency sign.
        String priceText = "¥";
        String unitPriceText = "¥";
        if (data.getPriceType() == 2) {
            priceText = "¥" + data.getDiscountedPrice();
            unitPriceText = "¥" + data.getPrice();
        } else if (data.getPriceType() == 1) {
            priceText = "¥" + data.getDiscountedPrice() + "/集";
            // For example, type 1 with discounted 0.5 and price 1.0 gives "¥0.5/集" and "¥1.0/集"
            // when isPerTrackId is true. When it is false, the second text is "¥1.0".
            unitPriceText = "¥" + data.getPrice() + (isPerTrackId ? "/集" : "");
        }
        AliyunCredentials price = new AliyunCredentials();
        price.setAccessKeyId(priceText);
        price.setAccessKeySecret(unitPriceText);
        return price;
    }


    /**
     * Build a text which displays the price for this single album price type
     *
     * @param data price and price type detail
     */
    public static AliyunCredentials buildPriceText(AlbumPriceTypeDetail data) {
        String priceText = "¥";
        String unitPriceText = "¥";
        if (data.getPriceType() == 2) {
            priceText = "¥" + data.getDiscountedPrice();
            unitPriceText = "¥" + data.getPrice();
        } else if (data.getPriceType() == 1) {
            // Unlike the other overload, the per-track suffix here is " 每集" and goes on the
            // discounted price only; the original price never gets a suffix.
            priceText = "¥" + data.getDiscountedPrice() + " 每集";
            unitPriceText = "¥" + data.getPrice();
        }
        AliyunCredentials price = new AliyunCredentials();
        price.setAccessKeyId(priceText);
        price.setAccessKeySecret(unitPriceText);
        return price;
    }
}
