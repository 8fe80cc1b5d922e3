// Stand-in for the maker's SDK token read from a sign-in answer (access_token, refresh_token, expires_in s).
package com.ximalaya.ting.android.opensdk.auth.model;

import android.os.Bundle;
import android.text.TextUtils;

import lombok.Getter;

public class XmlyAuth2AccessToken {
    @Getter private String token;
    @Getter private String refreshToken;
    /** ms since the epoch; 0 when the answer had no valid expires_in. */
    @Getter private long expiresAt;

    public static XmlyAuth2AccessToken parseAccessToken(Bundle bundle) {
        XmlyAuth2AccessToken accessToken = new XmlyAuth2AccessToken();
        if (bundle != null) {
            accessToken.token = bundle.getString("access_token");
            accessToken.refreshToken = bundle.getString("refresh_token");
            try {
                accessToken.expiresAt = System.currentTimeMillis() + Long.parseLong(bundle.getString("expires_in")) * 1000;
            } catch (NumberFormatException e) {
                accessToken.expiresAt = 0;
            }
        }
        return accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresAt > System.currentTimeMillis();
    }
}
