// Stand-in for the maker's SDK model ForwardLinkInfo (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import lombok.Getter;

/**
 * Link target of a StrategyDetail.
 */
public class ForwardLinkInfo {
    @Getter private String id;
    @Getter private String key;
    @Getter private String name;
    @Getter private String title;
    @Getter private String type;
    @Getter private String url;
    @Getter private boolean external;
    @Getter private boolean paid;
}
