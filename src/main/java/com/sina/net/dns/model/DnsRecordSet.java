package com.sina.net.dns.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The DNS sources configured for a host: source name ("114", "linkeye", "local", "dnspod") →
 * priority, higher first.
 */
public class DnsRecordSet {
    public Map<String, Integer> sourcePriorities = new HashMap<>();
}
