package com.sina.net;

import android.content.Context;

/**
 * The context the DNS library reads (cache dir, device id); null until a host app sets it.
 */
public class SdkContext {
    public static Context context;
}
