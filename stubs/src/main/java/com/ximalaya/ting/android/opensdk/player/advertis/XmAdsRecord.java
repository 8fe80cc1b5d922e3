// Stand-in for the maker's SDK ad report record (sent as JSON by CommonRequest.statOnlineAd).
package com.ximalaya.ting.android.opensdk.player.advertis;

import lombok.Setter;

@Setter
public class XmAdsRecord {
    private String logType;
    private String positionName;
    private int frames;
    private int categoryId;
    private int subcategoryId;
    private String keywordId;
    private int appid;
    private String appKey;
    private String version;
    private String showToken;
    private long time;
    private int adItemId;
    private int adSource;
    private long responseId;
    private String androidId;
    private String radioId;
    private long trackId;
    private String recSrc;
    private String recTrack;
}
