/*
 * Contract for turning a host name into a DnsResult.
 */
package com.sina.net.dns.resolve;

import com.sina.net.dns.model.DnsResult;

public interface DnsChain {
    DnsResult resolve(String host);
}
