/*
 * Process-wide cache of DNS resolution results keyed by host name, reached through a lazily
 * created singleton. createRecord turns a DnsResult into a DnsCacheEntry, stamps it with the
 * current time and stores it. getCachedResult then returns that entry until it is older than
 * cacheTtl, at which point fetchCached evicts it and flags a miss on the caller's CacheFlag.
 * Whitelisted hosts get their entry back even when it holds only error records. The public methods
 * are synchronized on the instance, so map and whitelist changes happen one at a time.
 */
package com.sina.net.dns.cache;

import android.text.TextUtils;

import com.sina.net.dns.model.CacheFlag;
import com.sina.net.dns.model.DnsCacheEntry;
import com.sina.net.dns.model.DnsRecord;
import com.sina.net.dns.model.DnsResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DnsCacheManager implements DnsCacheStore {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static DnsCacheManager instance;
    /**
     * Age limit in milliseconds (one hour) that fetchCached applies to every entry; the per-entry
     * ttl built in createRecord plays no part in expiry.
     */
    public static int cacheTtl = 1000 * 60 * 60;
    private ConcurrentHashMap<String, DnsCacheEntry> cacheMap;
    private List<String> hostWhitelist;

    private DnsCacheManager() {
        cacheMap = new ConcurrentHashMap<>();
        hostWhitelist = new ArrayList<>();
    }

    public static DnsCacheManager getInstance() {
        if (instance == null) {
            synchronized (DnsCacheManager.class) {
                if (instance == null) {
                    instance = new DnsCacheManager();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized DnsCacheEntry getCachedResult(String serverIp, String host, CacheFlag cacheFlag) {
        DnsCacheEntry entry = fetchCached(serverIp, host, cacheFlag);
        // A whitelisted host gets its entry even if it is null or all error records. Any other
        // host gets it only when isEmptyResult finds at least one usable record.
        if ((!TextUtils.isEmpty(host) && hostWhitelist.size() > 0 && hostWhitelist.contains(host)) || !isEmptyResult(entry)) {
            return entry;
        } else {
            return null;
        }
    }

    /**
     * Evicts the host's entry once its age exceeds cacheTtl and sets cacheFlag.miss on any miss; a
     * hit never resets the flag to false. cacheFlag must not be null when the host is absent or
     * expired.
     */
    public synchronized DnsCacheEntry fetchCached(String serverIp, String host, CacheFlag cacheFlag) {
        DnsCacheEntry cachedEntry = cacheMap.get(host);
        if (cachedEntry != null && isExpiredAfter(cachedEntry, cacheTtl)) {
            cacheMap.remove(host);
            cachedEntry = null;
        }
        if (cachedEntry == null) {
            cacheFlag.miss = true;
        }
        return cachedEntry;
    }

    @Override
    public synchronized DnsCacheEntry createRecord(DnsResult response) {
        DnsCacheEntry entry = new DnsCacheEntry();
        entry.host = response.host;
        entry.ip = response.clientIp;
        entry.timestamp = String.valueOf(System.currentTimeMillis());
        entry.records = new ArrayList<>();
        // The entry ttl is the smallest address TTL: addresses with ttl "600" and "60" give "60",
        // and with no non-null address it stays Integer.MAX_VALUE. A non-numeric ttl makes
        // Integer.valueOf throw, and response.addresses must be non-null.
        int ttl = Integer.MAX_VALUE;
        for (int i = 0; i < response.addresses.length; i++) {
            if (response.addresses[i] != null) {
                DnsRecord item = new DnsRecord();
                item.ip = response.addresses[i].ip;
                item.status = response.addresses[i].status;
                item.ttl = response.addresses[i].ttl;
                item.port = 80;
                item.entryIp = entry.ip;
                entry.records.add(item);
                ttl = Math.min(ttl, Integer.valueOf(item.ttl));
            }
        }
        entry.ttl = String.valueOf(ttl);
        // An entry without records is still returned to the caller but is not cached.
        if (entry != null && entry.records != null && entry.records.size() > 0) {
            putEntry(entry.host, entry);
        }
        return entry;
    }

    @Override
    public synchronized ArrayList<DnsCacheEntry> getExpiredEntries() {
        ArrayList<DnsCacheEntry> expiredEntries = new ArrayList<>();
        try {
            for (Map.Entry<String, DnsCacheEntry> entry : cacheMap.entrySet()) {
                DnsCacheEntry cacheEntries = cacheMap.get(entry.getKey());
                if (isExpired(cacheEntries)) {
                    expiredEntries.add(cacheEntries);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expiredEntries;
    }

    @Override
    public synchronized ArrayList<DnsCacheEntry> getAllEntries() {
        ArrayList<DnsCacheEntry> entries = new ArrayList<>();
        try {
            for (Map.Entry<String, DnsCacheEntry> entry : cacheMap.entrySet()) {
                if (entry.getValue() != null) {
                    entries.add(entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Stores nothing when any record is null; otherwise replaces whatever entry the host already
     * had.
     */
    private void putEntry(String host, DnsCacheEntry entry) {
        try {
            for (int i = 0; i < entry.records.size(); i++) {
                if (entry.records.get(i) == null) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DnsCacheEntry existingEntry = cacheMap.get(host);
        if (existingEntry != null) {
            cacheMap.remove(host);
        }
        cacheMap.put(host, entry);
    }

    private boolean isExpired(DnsCacheEntry entry) {
        return this.isExpiredAfter(entry, -3L);
    }

    /**
     * Parses the stored timestamp string as epoch milliseconds, so a non-numeric timestamp throws.
     * Example: stored 1000, now 3,601,001, delta 3,600,000 gives an age of 3,600,001, which
     * exceeds delta, so the entry is expired.
     */
    private boolean isExpiredAfter(DnsCacheEntry entry, long delta) {
        long entryTimestamp = Long.parseLong(entry.timestamp);
        long currentTimestamp = System.currentTimeMillis();
        return currentTimestamp - entryTimestamp > delta;
    }

    @Override
    public synchronized void updateEntry(DnsCacheEntry rertyCacheEntry) {
        try {
            if (rertyCacheEntry != null && !TextUtils.isEmpty(rertyCacheEntry.host)) {

                DnsCacheEntry cacheEntry = cacheMap.get(rertyCacheEntry.host);
                if (cacheEntry != null) {
                    cacheMap.put(rertyCacheEntry.host, rertyCacheEntry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * A missing entry, a missing or empty record list, or a list where every record's errorCode is
     * "9999" counts as empty. A single record with any other code makes the entry usable.
     */
    private boolean isEmptyResult(DnsCacheEntry cached) {
        if (cached == null || cached.records == null || cached.records.size() == 0) {
            return true;
        }
        boolean allError = true;
        ArrayList<DnsRecord> records = cached.records;
        for (int i = 0; i < records.size(); i++) {
            if (!"9999".equals(records.get(i).errorCode)) {
                allError = false;
            }
        }
        return allError;

    }

    /**
     * Empty hosts and duplicates are ignored, so each host appears at most once.
     */
    public synchronized void addToWhitelist(String host) {
        if (!TextUtils.isEmpty(host) && !hostWhitelist.contains(host)) {
            hostWhitelist.add(host);
        }
    }

    public synchronized boolean isWhitelisted(String host) {
        return !TextUtils.isEmpty(host) && hostWhitelist.size() >= 1 ? hostWhitelist.contains(host) : false;
    }
}
