/*
 * A two-level response cache keyed by URL, with an in-memory LruCache in front of the
 * database-backed ResponseStore. get checks memory, falls back to the store and copies a store hit
 * into memory. It then rejects an entry older than maxAgeSeconds, or one whose stored params and
 * headers fail the options' matcher against the current request. put refreshes or creates the
 * entry, stamps the time and keeps it in memory, and depending on the options also saves it to the
 * store. The URL alone is the key, so requests that differ only in params share one slot.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.Context;
import android.util.LruCache;

import com.ximalaya.ting.httpclient.CacheOptions;
import com.ximalaya.ting.httpclient.internal.model.CacheEntry;

import java.util.HashMap;
import java.util.Map;

public class ResponseCache {
    private LruCache<String, CacheEntry> memory;
    private ResponseStore store;

    public ResponseCache(Context context, int maxMemorySize, int maxStoreSize) {
        store = new ResponseStore(context, maxStoreSize);
        // LruCache compares maxSize with the sum of sizeOf values, so maxMemorySize is measured in
        // the units that getSize returns, not as a count of entries.
        memory = new LruCache<String, CacheEntry>(maxMemorySize) {
            @Override
            protected int sizeOf(String key, CacheEntry value) {
                return entrySize(key, value);
            }

            protected int entrySize(String key, CacheEntry value) {
                return value.getSize();
            }
        };
    }

    public CacheEntry get(String url, Map<String, ?> params, Map<String, ?> headers, CacheOptions cacheOptions) {
        if (cacheOptions.noCache) return null;
        CacheEntry entry = memory.get(url);
        if (entry == null) {
            entry = store.load(url);
            if (entry == null) return null;
            memory.put(url, entry);
        }
        // Example: with maxAgeSeconds 60 and an entry updated 90000 ms ago, 90000 > 60000, so the
        // call misses. The 1000L makes the product a long, so a large maxAge cannot overflow an
        // int. An expired entry stays in both memory and the store.
        if (System.currentTimeMillis() - entry.getUpdateTime() > cacheOptions.maxAgeSeconds * 1000L) {
            return null;
        }

        // The matcher gets HashMap copies, so any change it makes leaves the caller's maps and the
        // cached entry's maps untouched.
        Map<String, ?> aParams = params == null ? null : new HashMap<>(params);
        Map<String, String> bParams = entry.getParams() == null ? null : new HashMap<>(entry.getParams());
        Map<String, ?> aHeaders = headers == null ? null : new HashMap<>(headers);
        Map<String, String> bHeaders = entry.getHeaders() == null ? null : new HashMap<>(entry.getHeaders());
        if (!cacheOptions.headerMatcher.matches(aParams, bParams, aHeaders, bHeaders)) {
            return null;
        }

        // Only the stored row's update_time is refreshed, not the in-memory entry. Eviction sorts
        // by update_time, so a hit pushes the row away from the front of the eviction order.
        store.touch(entry.getId());
        return entry;
    }

    public void put(String url, Map<String, ?> params, Map<String, ?> headers, int code, String body, Map<String, String> responseHeaders, CacheOptions cacheOptions) {
        if (cacheOptions.noStore) return;
        // Removing the entry before changing it and putting it back makes LruCache recount its
        // size. A mutated entry that stayed in the map would keep the size recorded at its
        // original put.
        CacheEntry entry = memory.remove(url);
        if (entry == null) {
            entry = new CacheEntry();
        }
        entry.setUrl(url);
        entry.setParams(params);
        entry.setHeaders(headers);
        entry.setResponseCode(code);
        entry.setResponseBody(body);
        entry.setResponseHeaders(responseHeaders);
        entry.setUpdateTime(System.currentTimeMillis());
        memory.put(url, entry);
        if (!cacheOptions.noRead) {
            store.save(entry);
        }
    }

    /**
     * Unlike get, no age, noCache or matcher check is applied here; whatever is cached for the URL
     * is returned.
     */
    public CacheEntry load(String url) {
        CacheEntry entry = memory.get(url);
        if (entry == null) {
            entry = store.load(url);
            if (entry != null) {
                memory.put(url, entry);
            }
        }
        return entry;
    }
}
