// Stand-in for the maker's SDK helper over a named preferences file.
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class OtherSharedPreferencesUtil {
    private final SharedPreferences settings;

    public OtherSharedPreferencesUtil(Context context, String name) {
        settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void clear() {
        settings.edit().clear().apply();
    }
}
