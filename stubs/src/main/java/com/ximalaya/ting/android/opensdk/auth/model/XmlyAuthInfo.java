// Stand-in for the maker's SDK sign-in settings; of app key, pack id, redirect URL and scope only the redirect URL is used.
package com.ximalaya.ting.android.opensdk.auth.model;

import android.content.Context;

import lombok.Getter;

public class XmlyAuthInfo {
    @Getter private final String redirectUrl;

    public XmlyAuthInfo(Context context, String appKey, String packId, String redirectUrl, String scope) {
        this.redirectUrl = redirectUrl;
    }
}
