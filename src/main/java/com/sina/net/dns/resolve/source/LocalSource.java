/*
 * Resolves a host with the system resolver, keeps only the IPs that pass
 * DnsRequester.isAddressValid, and records the accepted IPs in rawResponse. Each address gets a
 * fixed TTL and status. Lookup failure or no valid IP yields null.
 */
package com.sina.net.dns.resolve.source;

import com.sina.net.dns.model.DnsResult;
import com.sina.net.dns.request.DnsRequester;
import com.sina.net.dns.request.device.DnsDeviceInfo;
import com.sina.net.dns.resolve.DnsSource;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class LocalSource implements DnsSource {

    public int priority;
    public String name;

    @Override
    public DnsResult resolve(String host) {
        DnsResult result = null;
        try {
            DnsRequester dnsRequester = new DnsRequester();
            // Throws UnknownHostException when the name cannot be resolved; the catch below then
            // returns null.
            InetAddress[] inetAddress = InetAddress.getAllByName(host);

            String[] ipArray = new String[inetAddress.length];

            for (int i = 0; i < inetAddress.length; i++) {
                ipArray[i] = inetAddress[i].getHostAddress();
            }
            if (ipArray != null && ipArray.length > 0) {
                DnsResult boo = new DnsResult();
                boo.host = host;
                boo.deviceId = DnsDeviceInfo.DeviceId.getId();
                boo.serverIp = DnsDeviceInfo.getInstance().getClientIp();
                boo.serverIp = boo.serverIp.replaceAll("\"", "");
                // Builds text such as "domain:" + host + ";\nipArray:" followed by the accepted
                // IPs. The comma is decided by position in the full array, so when the last IP is
                // rejected the text ends with a comma.
                boo.rawResponse = "domain:" + host + ";\n" + "ipArray:";
                boo.addresses = new DnsResult.DnsAddress[0];
                List<DnsResult.DnsAddress> addressList = new ArrayList<>();
                for (int i = 0; i < ipArray.length; i++) {
                    boolean isv = dnsRequester.isAddressValid(ipArray[i], host, name);
                    if (isv) {
                        if (i == ipArray.length - 1) {
                            boo.rawResponse += ipArray[i];
                        } else {
                            boo.rawResponse += ipArray[i] + ",";
                        }
                        DnsResult.DnsAddress address = new DnsResult.DnsAddress();
                        address.ip = ipArray[i];
                        // InetAddress exposes no TTL, so every address gets "60".
                        address.ttl = "60";
                        address.status = "0";
                        addressList.add(address);
                    }
                }
                if (addressList.size() != 0) {
                    boo.addresses = new DnsResult.DnsAddress[addressList.size()];
                    addressList.toArray(boo.addresses);
                    result = boo;
                } else {
                    result = null;
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public boolean isEnabled() {
        // Always enabled; no DnsConfig switch turns this source off.
        return true;
    }
}
