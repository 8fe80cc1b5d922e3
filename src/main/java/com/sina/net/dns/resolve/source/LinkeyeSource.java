/*
 * Resolves a host by querying the HTTP DNS servers listed in DnsConfig.whitelist, each a URL
 * prefix to which the host is appended. The JSON reply is parsed with Gson into a DnsResult, and
 * both addresses and extraAddresses are filtered through isAddressValid. The server that last
 * produced a valid address is kept in lastServer and tried first on the next call.
 */
package com.sina.net.dns.resolve.source;

import com.google.gson.Gson;

import com.sina.net.dns.model.DnsResult;
import com.sina.net.dns.request.DnsRequester;
import com.sina.net.dns.resolve.DnsConfig;
import com.sina.net.dns.resolve.DnsSource;

import java.util.ArrayList;
import java.util.List;

public class LinkeyeSource implements DnsSource {

    public int priority;
    public String name;
    /**
     * Server prefix that last gave a valid address; "" means none, so the list order decides.
     */
    private String lastServer = "";

    @Override
    public DnsResult resolve(String host) {
        DnsRequester dnsRequester = new DnsRequester();
        ArrayList<String> serverList;
        serverList = new ArrayList<>();
        // Works on a copy, so removing tried servers never changes DnsConfig.whitelist.
        serverList.addAll(DnsConfig.whitelist);
        DnsResult rst = null;

        // Stops on the first valid result, when every server has been tried, or at the break
        // below. An exception moves on to the next server and clears lastServer.
        while (rst == null && serverList.size() > 0) {
            try {
                //dns server list
                String server;

                //当上成功的ip和域名
                int lastIndex = serverList.indexOf(lastServer);
                if (lastIndex != -1) {
                    server = serverList.remove(lastIndex);
                } else {
                    server = serverList.remove(0);
                }
                String defaultServerIp = server;
                String rsp;
                rsp = dnsRequester.request(defaultServerIp + host);
                // Gson returns null for a null or empty reply, which leaves isOk false and ends
                // the loop below.
                rst = new Gson().fromJson(rsp, DnsResult.class);
                //下面的逻辑是根据http请求结果构建ip集合
                //初始化ip地址数据
                boolean isOk = false;
                if (rst != null) {
                    if (rst.addresses != null) {
                        List<DnsResult.DnsAddress> addressList = new ArrayList<>();
                        for (int i = 0; i < rst.addresses.length; i++) {
                            if (rst.addresses[i] != null) {
                                boolean isv = dnsRequester.isAddressValid(rst.addresses[i].ip, host, name);
                                if (isv) {
                                    isOk = true;
                                    addressList.add(rst.addresses[i]);
                                }
                            }
                        }
                        // Each array is set to null, not left empty, when none of its IPs pass;
                        // DnsResolver skips null arrays when merging.
                        rst.addresses = null;
                        if (addressList.size() > 0) {
                            rst.addresses = new DnsResult.DnsAddress[addressList.size()];
                            addressList.toArray(rst.addresses);
                        }
                    }
                    if (rst.extraAddresses != null) {
                        List<DnsResult.DnsAddress> addressList = new ArrayList<>();
                        for (int i = 0; i < rst.extraAddresses.length; i++) {
                            if (rst.extraAddresses[i] != null) {
                                boolean isv = dnsRequester.isAddressValid(rst.extraAddresses[i].ip, host, name);
                                if (isv) {
                                    isOk = true;
                                    addressList.add(rst.extraAddresses[i]);
                                }
                            }
                        }
                        rst.extraAddresses = null;
                        if (addressList.size() > 0) {
                            rst.extraAddresses = new DnsResult.DnsAddress[addressList.size()];
                            addressList.toArray(rst.extraAddresses);
                        }
                    }
                }
                // A parsed reply with no valid IP ends the whole search with null instead of
                // trying the next server; only exceptions lead to another server.
                if (isOk) {
                    lastServer = server;
                } else {
                    rst = null;
                    break;
                }

            } catch (Exception e) {
                e.printStackTrace();
                lastServer = "";
            }
        }
        return rst;
    }

    @Override
    public boolean isEnabled() {
        return DnsConfig.useHttpDns;
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
