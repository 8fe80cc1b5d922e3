// Stand-in for the maker's SDK model Banner (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.banner;

import lombok.Getter;
import lombok.Setter;

/**
 * bannerContentType: 2 album, 3 track, 4/8/10 web, 6 focus albums, 7 focus tracks, 9 column, 51 local.
 */
public class Banner {
    @Getter private long bannerId;
    @Getter private String bannerTitle;
    @Getter private String bannerShortTitle;
    @Getter @Setter private String bannerUrl;
    @Getter @Setter private int bannerContentType;
    @Getter private long bannerContentId;
    @Getter private String bannerRedirectUrl;
    @Getter private long trackId;
    @Getter private long columnId;
    @Getter private String columnContentType;
    @Getter private boolean canShare;
    @Getter private boolean externalUrl;
}
