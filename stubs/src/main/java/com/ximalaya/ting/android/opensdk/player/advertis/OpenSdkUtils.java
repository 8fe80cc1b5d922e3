// Stand-in for the maker's SDK ad utilities.
package com.ximalaya.ting.android.opensdk.player.advertis;

import android.content.Context;
import android.provider.Settings;

import java.util.Collection;

public class OpenSdkUtils {

    /**
     * Ad show tokens come encrypted with the ad server's key; no ad server or key exists here, so a
     * token is handed on as it is.
     */
    public static String AesEcbNopaddingDecrypt(String s) {
        return s;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isEmptyCollects(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
