/*
 * Holds the OkHttp clients, Android context and cache sizes that HttpClient reads. The main client
 * is either supplied or built with fixed timeouts and dispatcher limits, and a long-timeout stream
 * client for uploads is always derived from it. getInstance keeps one lazily built default config.
 */
package com.ximalaya.ting.httpclient;

import android.content.Context;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientConfig {
	
    public final OkHttpClient okHttpClient;
    public final Context context;
	public final int cacheSize;
	public final int maxCacheSize;
	
	final OkHttpClient streamClient;
    
    private static HttpClientConfig instance;
    
    public static final class Builder {
    	private OkHttpClient client;
    	private Context context;
    	/**
    	 * Defaults are 10 MiB and 100 MiB; Builder has no setters for them, so configs built from
    	 * it carry these values.
    	 */
    	private int cacheSize = 10 * 1024 * 1024;
    	private int maxCacheSize = 100 * 1024 * 1024;
    	
    	public Builder(Context context) {
    		this.context = context;
    	}
    	
    	public Builder setClient(OkHttpClient client) {
    		this.client = client;
    		return this;
    	}
    	
    	public HttpClientConfig build() {
    		return new HttpClientConfig(this);
    	}
    }
    
    public HttpClientConfig(Builder builder) {
    	context = builder.context;
    	
    	if (builder.client == null) {
    		okHttpClient = createDefaultClient();
    	} else {
    		okHttpClient = builder.client;
    	}
    	
    	// newBuilder keeps the main client's other settings and changes only the timeouts,
    	// allowing 60 s reads and writes for large uploads.
    	streamClient = okHttpClient.newBuilder()
    			.connectTimeout(15, TimeUnit.SECONDS)
    			.readTimeout(60, TimeUnit.SECONDS)
    			.writeTimeout(60, TimeUnit.SECONDS)
    			.build();
    	
    	this.cacheSize = builder.cacheSize;
    	this.maxCacheSize = builder.maxCacheSize;
    }
    
    /**
     * The first caller's context decides the config; it is reduced to the application context, so
     * the stored config holds no shorter-lived context.
     */
    public synchronized static HttpClientConfig getInstance(Context context) {
    	if (instance == null) {
    		Builder builder = new Builder(context.getApplicationContext());
    		instance = builder.build();
    	}
    	
    	return instance;
    }
    
    private static OkHttpClient createDefaultClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS);
        OkHttpClient h = builder.build();
        // At most 64 requests run at once, and at most 5 per host.
        h.dispatcher().setMaxRequests(64);
        h.dispatcher().setMaxRequestsPerHost(5);
        return h;
    }
}
