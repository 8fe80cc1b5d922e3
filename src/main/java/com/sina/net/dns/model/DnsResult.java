package com.sina.net.dns.model;

import com.google.gson.Gson;

/**
 * One source's answer for a host.
 */
public class DnsResult {
    public String host;
    public String clientIp;
    public String serverIp;
    public String deviceId;
    public String rawResponse;
    public DnsAddress[] addresses;
    public DnsAddress[] extraAddresses;

    public static class DnsAddress {
        public String ip;
        public String ttl;
        public String status;
    }

    /**
     * JSON, the form the reports carry.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
