package com.ximalaya.ting.android.aliyun.g;

/**
 * Player state flags shared by the app: whether the Wi-Fi-only rule paused play.
 */
public class AliyunPlayerFlags {
    private static volatile boolean pausedByNetwork;

    public static void setPausedByNetwork(boolean paused) {
        pausedByNetwork = paused;
    }

    public static boolean isPausedByNetwork() {
        return pausedByNetwork;
    }
}
