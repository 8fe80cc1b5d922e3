package com.sina.net.report;

import com.sina.net.NetUtil;

/**
 * DNS problem reports (a mismatched client ip, a host no source could resolve); they are logged.
 */
public class DnsReporter {
    private static final DnsReporter instance = new DnsReporter();

    public static DnsReporter getInstance() {
        return instance;
    }

    public void report(int level, String type, String content) {
        NetUtil.logDebug("DnsReporter", level + " " + type + " " + content);
    }
}
