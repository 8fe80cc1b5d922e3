// Stand-in for the maker's SDK ad model (no ad is ever served here; AdManager and the player read it).
package com.ximalaya.ting.android.opensdk.model.advertis;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class Advertis {
    @Getter @Setter private int adid;
    @Getter private int adtype;
    @Getter @Setter private long responseId;
    @Getter private int clickType;
    @Getter private List<String> clickUrls;
    @Getter private List<String> showUrls;
    @Getter private List<String> thirdClickStatUrls;
    @Getter private List<String> thirdShowStatUrls;
    @Getter private String thirdStatUrl;
    @Getter private List<String> showTokens;
    @Getter private long startAt;
    @Getter private long endAt;
    @Getter private String imageUrl;
    @Getter private String logoUrl;
    @Getter private String name;
    @Getter private String linkUrl;
    @Getter private String realLink;
    @Getter private int linkType;
    @Getter private int openlinkType;
    private boolean isAutoNotifyInstall;
    @Getter private long radioId;
    @Getter private long trackId;
    @Getter private String recSrc;
    @Getter private String recTrack;
    @Getter private int soundType;
    @Getter private String soundUrl;
    @Getter private int iconStyle;
    @Getter @Setter private int adSoundTime;

    public boolean getIsAutoNotifyInstall() {
        return isAutoNotifyInstall;
    }
}
