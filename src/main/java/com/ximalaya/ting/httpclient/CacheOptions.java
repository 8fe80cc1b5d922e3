/*
 * Per-request cache settings: when to read the cache, how old an entry may be, and flags for
 * skipping cache reads or stores. HttpClient reads mode, noCache, noStore, maxAgeSeconds and
 * paramMatcher; the whole object is also passed on to the response cache. The two matcher classes
 * compare expected key/value maps against actual string maps.
 */
package com.ximalaya.ting.httpclient;

import android.text.TextUtils;

import java.util.Map;

public class CacheOptions {

    /**
     * In HttpClient only IMMEDIATELY triggers a cache read, made before the network call is built.
     */
    public enum CacheMode {
        ON_ERROR, // 当失败时加载缓存
        IMMEDIATELY // 立即加载缓存
    }

    public CacheMode mode;
    public ParamsMatcher paramMatcher;
    public CacheKeyMatcher headerMatcher;
    /**
     * HttpClient serves an entry only if its age in milliseconds is at most maxAgeSeconds * 1000,
     * so 60 accepts an entry 45000 ms old and rejects one 61000 ms old.
     */
    public long maxAgeSeconds;

    public boolean noRead;
    public boolean noCache;
    public boolean noStore;

    public static class ParamsMatcher {

        /**
         * Each expected value is compared by its String.valueOf form, so an expected Integer 5
         * matches an actual "5", while an expected null becomes "null" and a missing actual key
         * gives null, and neither matches. Extra actual keys are ignored; fewer actual entries
         * than expected fails at once, since some expected key must then be missing.
         */
        public boolean matches(Map<String, ?> expected, Map<String, String> actualValues) {
            if (expected == null || expected.size() <= 0) {
                return true;
            }
            if (actualValues == null || actualValues.size() < expected.size()) {
                return false;
            }
            for (String key : expected.keySet()) {
                if (!TextUtils.equals(String.valueOf(expected.get(key)), actualValues.get(key))) {
                    return false;
                }
            }
            return true;
        }
    }

    public static class CacheKeyMatcher {

        /**
         * Applies the ParamsMatcher rule to params and then to headers; a null or empty expected
         * map skips its stage, so with both empty the result is true.
         */
        public boolean matches(Map<String, ?> expectedParams, Map<String, String> actualValues,
                               Map<String, ?> expectedHeaders, Map<String, String> actualHeaders) {
            if (expectedParams != null && expectedParams.size() > 0) {
                if (actualValues == null || actualValues.size() < expectedParams.size()) {
                    return false;
                }
                for (String key : expectedParams.keySet()) {
                    if (!TextUtils.equals(String.valueOf(expectedParams.get(key)), actualValues.get(key))) {
                        return false;
                    }
                }
            }
            if (expectedHeaders == null || expectedHeaders.size() <= 0) {
                return true;
            }
            if (actualHeaders == null || actualHeaders.size() < expectedHeaders.size()) {
                return false;
            }
            for (String key : expectedHeaders.keySet()) {
                if (!TextUtils.equals(String.valueOf(expectedHeaders.get(key)), actualHeaders.get(key))) {
                    return false;
                }
            }
            return true;
        }
    }
}
