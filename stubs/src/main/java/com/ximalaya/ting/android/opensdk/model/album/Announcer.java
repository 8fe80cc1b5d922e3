// Stand-in for the maker's SDK model Announcer (Gson reads it; JSON keys = field names).
package com.ximalaya.ting.android.opensdk.model.album;

import lombok.Getter;

public class Announcer {
    @Getter private long announcerId;
    @Getter private String nickname;
    @Getter private String avatarUrl;
}
