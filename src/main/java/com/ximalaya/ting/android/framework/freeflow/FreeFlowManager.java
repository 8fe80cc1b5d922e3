/*
 * Decides whether network requests get a free-flow Config. getConfig returns the provider's Config
 * only when isOnFreeFlow holds, which means a context is present, the device is on a mobile
 * connection, and the order status is 1 or 2. The order status is read from FreeFlowDataUtil on
 * first check and then kept in a field. One shared instance is reached through a holder class,
 * though the public constructor also allows others.
 */
package com.ximalaya.ting.android.framework.freeflow;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.httputil.util.freeflow.FreeFlowDataUtil;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class FreeFlowManager {
    public static volatile boolean enabled = false;
    private int pendingCount = 0;
    private int failCount = 0;
    /**
     * -1 means not yet loaded; hasFreeFlowOrder replaces it with the stored status on its first
     * call.
     */
    private int orderStatus = -1;
    private FreeFlowConfigProvider provider;
    private Context context;

    private final String TAG = "FreeFlowUtil";

    private FreeFlowListener listener = null;
    private Set<Object> observers = new HashSet<>();

    private final Set<String> ignoredHosts = new HashSet<String>() {
        {
            add("api.weibo.com");
            add("graph.qq.com");
            add("open-api.flyme.cn");
            add("openapi.gi.igexin.com"); //个推
        }
    };

    public interface FreeFlowListener {
    }

    /**
     * Answers true only when the URL's host exactly matches an entry in ignoredHosts; a null URL
     * gives false.
     */
    private BaseCall.IIgnoreProxyUrl ignoreProxyUrl = new BaseCall.IIgnoreProxyUrl() {
        @Override
        public boolean isIgnoreUrl(URL url) {
            if (url != null) {
                String host = url.getHost();
                return ignoredHosts.contains(host);
            }
            return false;
        }
    };

    public FreeFlowManager() {

    }

    public static FreeFlowManager getInstance() {
        return InstanceHolder.instance;
    }


    public Config getConfig() {
        // The free-flow check goes through the shared instance, so on a separately built manager
        // the state tested is the singleton's while the provider is this object's.
        if (getInstance().isOnFreeFlow() && provider != null) {
            return provider.createConfig();
        }
        return null;
    }

    private static class InstanceHolder {
        private static final FreeFlowManager instance = new FreeFlowManager();
    }


    public boolean isOnFreeFlow() {
        // Off a mobile connection, or with no context, this is false without reading the order
        // status.
        return context != null && NetworkType.isConnectMOBILE(context) ? hasFreeFlowOrder() : false;
    }

    public boolean hasFreeFlowOrder() {
        // The stored value is kept once read, so a stored 0 is cached and later gives false. If
        // storage itself returns -1, the lookup repeats on each call.
        if (orderStatus == -1) {
            orderStatus = FreeFlowDataUtil.getInstance(context).getOrderStatus();
        }
        return orderStatus == 1
                || orderStatus == 2;
    }
}
