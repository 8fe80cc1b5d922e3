/*
 * Process-wide settings and shared mutable state for the networking code, held in static fields: a
 * debug flag read once from the SDK constants when the class loads, an IP list, a DNS cache keyed
 * by string, and the last-host and last-IP strings.
 */
package com.sina.net;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.sina.net.dns.model.DnsRecordSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SdkConfig {
    public static boolean debug = ConstantsOpenSdk.isDebug;
    public static ArrayList<String> ipList = new ArrayList<String>();
    public static Map<String, DnsRecordSet> dnsCache = new HashMap<String, DnsRecordSet>();
    public static String lastIp = "";
    public static String lastHost = "";

    public static String getCheckIpUrl() {
        String checkIp = "";
        // The test-environment flag decides which IP-check endpoint is returned.
        if (ConstantsOpenSdk.isTestEnvironment) {
            checkIp = "http://netcheck.test.example/checkIP";
        } else {
            checkIp = "http://netcheck.example/checkIP";
        }
        return checkIp;
    }

}
