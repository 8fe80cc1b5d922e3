/*
 * Global mutable settings read directly by the sources: useHttpDns and useLocalDns switch sources
 * on, whitelist supplies server URL prefixes, and accountId prefixes request URLs.
 */
package com.sina.net.dns.resolve;

import java.util.ArrayList;

public class DnsConfig {
    public static boolean useHttpDns = true;
    public static boolean useLocalDns = true;
    public static boolean useLinkeye = true;

    public static ArrayList<String> whitelist = new ArrayList<>();
    public static String accountId = "";
    public static String accountKey = "";

    public static boolean debugEnabled = true;
    public static int cacheTtl = 60 * 60 * 1000;
    public static int retryInterval = 300 * 1000;
    public static int maxRetries = 3;
}
