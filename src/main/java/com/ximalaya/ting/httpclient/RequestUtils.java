/*
 * Request helpers: one rewrites an https URL to http when its host part contains an underscore,
 * and the other compares maps while treating null as a value.
 */
package com.ximalaya.ting.httpclient;

import android.text.TextUtils;

import java.util.Map;

class RequestUtils{
    // An https host containing an underscore is rewritten to plain http.
    public static String fixUnderscoreUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String httpsPrefix = "https://";
            int prefixLen = httpsPrefix.length();
            if (httpsPrefix.regionMatches(true, 0, url, 0, prefixLen)) {
                String withoutScheme = url.substring(prefixLen, url.length());
                int firstSlash = withoutScheme.split("[/?#]", 2)[0].length();
                if (firstSlash > 0 && withoutScheme.substring(0, firstSlash).contains("_")) {
                    return "http://" + withoutScheme;
                }
            }
        }
        return url;
    }
    public static boolean mapsEqual(Map<String, ?> left, Map<String, ?> right) {
        // Two nulls count as equal and a single null as unequal; otherwise Map.equals decides.
        return left == null && right == null || left != null && right != null && left.equals(right);
    }
}
