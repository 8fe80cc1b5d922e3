package com.sina.net.dns.model;

/**
 * One address of a cached answer; errorCode "9999" marks a failed one.
 */
public class DnsRecord {
    public String ip;
    public String status;
    public String ttl;
    public String entryIp;
    public String errorCode;
    public int port;
}
