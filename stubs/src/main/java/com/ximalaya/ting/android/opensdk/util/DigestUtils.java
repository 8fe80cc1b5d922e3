// Stand-in for the maker's SDK digest helper.
package com.ximalaya.ting.android.opensdk.util;

import com.ximalaya.ting.android.player.MD5;

public class DigestUtils {

    public static String md5Hex(String s) {
        return MD5.md5(s);
    }
}
