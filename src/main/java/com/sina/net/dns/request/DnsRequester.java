package com.sina.net.dns.request;

import com.sina.net.NetUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP side of the DNS sources: fetches a source's answer and checks the addresses it names.
 */
public class DnsRequester {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    /**
     * GETs the url; the body of a 2xx answer, else null.
     */
    public String request(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (Exception e) {
            NetUtil.logDebug("DnsRequester", url + " " + e);
            return null;
        }
    }

    /**
     * Only an IPv4 address is usable in place of the host.
     */
    public boolean isAddressValid(String ip, String host, String source) {
        boolean valid = NetUtil.isIpAddress(ip);
        if (!valid) {
            NetUtil.logDebug("DnsRequester", source + " gave " + ip + " for " + host);
        }
        return valid;
    }
}
