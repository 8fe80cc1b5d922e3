/*
 * One resolution backend, ordered by priority and skipped unless enabled.
 */
package com.sina.net.dns.resolve;

import com.sina.net.dns.model.DnsResult;

public interface DnsSource {
    int getPriority();

    DnsResult resolve(String host);

    boolean isEnabled();
}
