package com.sina.net.dns.model;

/**
 * Set by a cache lookup that found nothing usable.
 */
public class CacheFlag {
    public boolean miss;
}
