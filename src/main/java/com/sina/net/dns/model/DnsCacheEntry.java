package com.sina.net.dns.model;

import java.util.ArrayList;

/**
 * A cached answer; timestamp and ttl are decimal strings (ms since the epoch, seconds).
 */
public class DnsCacheEntry {
    public String host;
    public String ip;
    public String timestamp;
    public String ttl;
    public ArrayList<DnsRecord> records;
}
