/*
 * Hooks the trace library needs from its host app: an OkHttpClient per URL, identity values,
 * headers and extras, event recording and reporting, server time, and debug and ready flags.
 */
package com.ximalaya.ting.android.xmtrace;

import java.util.Map;

import okhttp3.OkHttpClient;

public interface TraceHost {

    OkHttpClient openConnection(String url);

    String getAppKey();

    void recordEvent(long count, String metric);

    void logEvent(String metric, String dimensions, String startTime);

    void reportEvent(String module, String event, Map<String, Object> params);

    String getDeviceId();

    Map<String, String> getHeaders();

    boolean isDebug();

    boolean isReady();

    int getVersionCode();

    long getServerTime();

    Map<String, String> getExtras();
}
