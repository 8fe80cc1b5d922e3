/*
 * Resolves a host by running the sources configured for that host in SdkConfig.dnsCache, highest
 * priority first, and returning the first non-null result. That result gets its extraAddresses
 * appended to addresses and its clientIp replaced by the device's client IP. Both IPs are then
 * stripped of surrounding quotes. A mismatch between them, or failure of every source, is reported
 * through DnsReporter. resolve is synchronized because it rebuilds the shared sources list on each
 * call.
 */
package com.sina.net.dns.resolve;

import com.sina.net.NetUtil;
import com.sina.net.SdkConfig;
import com.sina.net.dns.model.DnsRecordSet;
import com.sina.net.dns.model.DnsResult;
import com.sina.net.dns.request.device.DnsDeviceInfo;
import com.sina.net.dns.resolve.source.Dns114Source;
import com.sina.net.dns.resolve.source.DnspodSource;
import com.sina.net.dns.resolve.source.LinkeyeSource;
import com.sina.net.dns.resolve.source.LocalSource;
import com.sina.net.report.DnsReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class DnsResolver implements DnsChain {
    ArrayList<DnsSource> sources;
    private ArrayList<String> domainList;

    /**
     * resolve clears this list before using it, so only the per-host priorities in
     * SdkConfig.dnsCache decide which sources run.
     */
    public DnsResolver() {
        this.sources = new ArrayList();
        domainList = new ArrayList<>();
        sources.add(new LinkeyeSource());
        sources.add(new DnspodSource());
        sources.add(new Dns114Source());
        sources.add(new LocalSource());
    }

    @Override
    public synchronized DnsResult resolve(String host) {
        DnsResult finalRet = null;
        sources.clear();
        // A host absent from SdkConfig.dnsCache, or a record set with no recognised keys, leaves
        // sources empty; resolve then returns null without reporting anything.
        if (SdkConfig.dnsCache != null && SdkConfig.dnsCache.containsKey(host)) {
            DnsRecordSet set = SdkConfig.dnsCache.get(host);
            if (set != null) {
                // Each key picks a source type, and its value becomes that source's priority. Keys
                // other than "114", "linkeye", "local" and "dnspod" are ignored, and fresh source
                // objects are built on every call.
                for (Map.Entry<String, Integer> entry : set.sourcePriorities.entrySet()) {
                    if ("114".equals(entry.getKey())) {
                        Dns114Source dns114Source = new Dns114Source();
                        dns114Source.priority = entry.getValue();
                        dns114Source.name = entry.getKey();
                        sources.add(dns114Source);
                    } else if ("linkeye".equals(entry.getKey())) {
                        LinkeyeSource linkeyeSource = new LinkeyeSource();
                        linkeyeSource.priority = entry.getValue();
                        linkeyeSource.name = entry.getKey();
                        sources.add(linkeyeSource);

                    } else if ("local".equals(entry.getKey())) {
                        LocalSource localSource = new LocalSource();
                        localSource.priority = entry.getValue();
                        localSource.name = entry.getKey();
                        sources.add(localSource);

                    } else if ("dnspod".equals(entry.getKey())) {
                        DnspodSource dnspodSource = new DnspodSource();
                        dnspodSource.priority = entry.getValue();
                        dnspodSource.name = entry.getKey();
                        sources.add(dnspodSource);
                    }

                }
            }

        }
        if(sources.size() == 0){
            return finalRet;
        }
        // Sorts by descending priority, because the comparator returns rhs minus lhs: priorities
        // 10 and 30 put 30 first. Equal priorities keep their insertion order, since
        // Collections.sort is stable.
        Collections.sort(sources, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareSource((DnsSource) lhs, (DnsSource) rhs);
            }

            public int compareSource(DnsSource lhs, DnsSource rhs) {
                if (lhs != null && rhs != null) {
                    return rhs.getPriority() - lhs.getPriority();
                }
                return 0;
            }
        });

        for (int i = 0; i < sources.size(); i++) {
            DnsSource source = sources.get(i);
            // The first enabled source with a non-null result ends the search, even if that result
            // holds no addresses; a null result falls through to the next source.
            if (source != null && source.isEnabled()) {
                finalRet = source.resolve(host);
                NetUtil.logDebug("TAGTAGTAG", "访问" + source.getClass().getSimpleName() + "接口结束" + "," + "\n" + "返回的结果是：" + finalRet);
                // Merges both address arrays into one, with extras last: 2 addresses and 1 extra
                // give size 3, with the extra at index 2. Null or empty arrays add nothing, so two
                // empty arrays give a zero-length array.
                int size = 0;
                if (finalRet != null) {
                    if (finalRet.addresses != null && finalRet.addresses.length > 0) {
                        size = finalRet.addresses.length;
                    }

                    if (finalRet.extraAddresses != null && finalRet.extraAddresses.length > 0) {
                        size += finalRet.extraAddresses.length;
                    }

                    DnsResult.DnsAddress[] addresses = new DnsResult.DnsAddress[size];

                    if (finalRet.addresses != null && finalRet.addresses.length > 0) {
                        for (int j = 0; j < finalRet.addresses.length; j++) {
                            addresses[j] = finalRet.addresses[j];

                        }
                    }
                    if (finalRet.extraAddresses != null && finalRet.extraAddresses.length > 0) {
                        for (int j = 0; j < finalRet.extraAddresses.length; j++) {
                            addresses[size - finalRet.extraAddresses.length + j] = finalRet.extraAddresses[j];
                        }
                    }

                    finalRet.addresses = addresses;

                    //校正
                    finalRet.clientIp = DnsDeviceInfo.getInstance().getClientIp();
                    if (finalRet.clientIp.startsWith("\"") && finalRet.clientIp.endsWith("\"")) {
                        finalRet.clientIp = finalRet.clientIp.substring(1, finalRet.clientIp.length() - 1);
                    }
                    if (finalRet.serverIp.startsWith("\"") && finalRet.serverIp.endsWith("\"")) {
                        finalRet.serverIp = finalRet.serverIp.substring(1, finalRet.serverIp.length() - 1);
                    }
                    // A mismatch is reported as an "httpdns_errspinfo" event carrying the whole
                    // result, but the result is still returned.
                    if (!finalRet.serverIp.equals(finalRet.clientIp)) {
                        //上报客户端IP和服务器IP不统一
                        DnsReporter.getInstance().report(1, "httpdns_errspinfo", finalRet.toString());
                    }
                    return finalRet;

                }
            }
        }

        // Reached only when every enabled source returned null; the host is reported as a
        // one-field JSON object.
        DnsReporter.getInstance().report(1, "httpdns_errdomaininfo", "{\"domain\":\"" + host + "\"}");

        return null;
    }


}
