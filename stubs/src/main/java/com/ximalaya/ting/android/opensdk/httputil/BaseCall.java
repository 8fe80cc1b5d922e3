// Stand-in for the maker's SDK HTTP layer: one shared OkHttp 3 client.
package com.ximalaya.ting.android.opensdk.httputil;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BaseCall {
    /** Error code for a request that got no HTTP answer. */
    public static final int ERROR_NETWORK = 1001;

    private static BaseCall instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    public interface IIgnoreProxyUrl {
        boolean isIgnoreUrl(URL url);
    }

    public static synchronized BaseCall getInstanse() {
        if (instance == null) {
            instance = new BaseCall();
        }
        return instance;
    }

    /**
     * The same client for every URL (no proxy is ever set).
     */
    public OkHttpClient getOkHttpClient(URL url) {
        return client;
    }

    /**
     * Answers on OkHttp's thread; the response is closed once the callback returns.
     */
    public void doAsync(Request request, final IHttpCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(ERROR_NETWORK, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    callBack.onResponse(response);
                } finally {
                    response.close();
                }
            }
        });
    }
}
