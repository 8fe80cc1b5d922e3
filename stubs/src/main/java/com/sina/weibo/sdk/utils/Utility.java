// Stand-in for the Weibo share SDK's helper: a unique id for a shared web page.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
