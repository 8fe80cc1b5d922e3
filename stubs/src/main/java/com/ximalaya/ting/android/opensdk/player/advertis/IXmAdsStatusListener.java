// Stand-in for the maker's SDK sound-ad listener (no ads are ever served).
package com.ximalaya.ting.android.opensdk.player.advertis;

import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;

public interface IXmAdsStatusListener {

    void onStartGetAdsInfo();

    void onGetAdsInfo(AdvertisList ads);

    void onAdsStartBuffering();

    void onAdsStopBuffering();

    void onStartPlayAds(Advertis ad, int position);

    void onCompletePlayAds();

    void onError(int what, int extra);
}
