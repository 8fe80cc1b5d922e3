/*
 * Contract for the DNS result cache: store a fresh resolution, look one up while flagging misses,
 * replace an entry, and list expired or all entries.
 */
package com.sina.net.dns.cache;

import com.sina.net.dns.model.CacheFlag;
import com.sina.net.dns.model.DnsCacheEntry;
import com.sina.net.dns.model.DnsResult;

import java.util.ArrayList;

public interface DnsCacheStore {
    DnsCacheEntry createRecord(DnsResult result);

    DnsCacheEntry getCachedResult(String serverIp, String host, CacheFlag cacheFlag);

    void updateEntry(DnsCacheEntry entry);

    ArrayList<DnsCacheEntry> getExpiredEntries();

    ArrayList<DnsCacheEntry> getAllEntries();
}
