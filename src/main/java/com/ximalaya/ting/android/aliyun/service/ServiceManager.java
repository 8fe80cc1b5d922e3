package com.ximalaya.ting.android.aliyun.service;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

/**
 * Keeps the application context and the player the SDK set up, for the app's services.
 */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    private Context context;
    private XmPlayerManager playerManager;

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, XmPlayerManager playerManager) {
        this.context = context;
        this.playerManager = playerManager;
    }
}
