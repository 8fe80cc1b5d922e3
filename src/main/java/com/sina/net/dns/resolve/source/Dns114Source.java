package com.sina.net.dns.resolve.source;

/**
 * The "114" public DNS source. Without that service it answers through the system resolver, as
 * LocalSource does.
 */
public class Dns114Source extends LocalSource {
}
