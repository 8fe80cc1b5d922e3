// Stand-in for the maker's SDK advertising-id (OAID) helper: no OAID provider exists here.
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;

public class OAIDUtil {

    public static void initOaid(Context context) {
        Logger.i("OAIDUtil", "no OAID provider on this device");
    }
}
