/*
 * On a connectivity-change broadcast where the new network is valid but not Wi-Fi, and the
 * "is_enable_network_only_wifi" preference is on, sets the paused-by-network flag and pauses
 * online playback. It then posts a task that calls play again, first clearing the pending play
 * callback when a pending play action exists.
 */
package com.ximalaya.ting.android.aliyun.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.aliyun.g.AliyunPlayerFlags;
import com.ximalaya.ting.android.c.b.PlayCallback;
import com.ximalaya.ting.android.c.PendingPlayManager;
import com.ximalaya.ting.android.framework.view.a.ViewActions;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.aliyun.g.AliyunThreadUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The null check runs first, so equals is never called on a null action.
        if(intent.getAction() == null || !(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))) {
            return;
        }

        NetworkType.NetWorkType netType = NetworkType.getNetWorkType(context);
        // The preference defaults to true when unset; an invalid (no connection) or Wi-Fi type
        // skips all handling.
        if (netType != NetworkType.NetWorkType.NETWORKTYPE_INVALID && netType != NetworkType.NetWorkType.NETWORKTYPE_WIFI
                && SharedPreferencesUtil.getInstance(context).getBoolean("is_enable_network_only_wifi", true)) {
            final XmPlayerManager player = XmPlayerManager.getInstance(context);
            boolean hasPendingPlayAction = PendingPlayManager.getInstance().hasPending();
            AliyunPlayerFlags.setPausedByNetwork(true);
            boolean pausePlayer = false;
            // Only a source that is both playing and online is paused.
            if (player.isPlaying() && player.isOnlineSource()) {
                player.pause();
                pausePlayer = true;
            }
            // When a pending action exists, only this task is posted, even if the player was also
            // paused.
            if (hasPendingPlayAction) {
                // 清除等待中的播放回调，然后继续播放
                AliyunThreadUtil.post(new ViewActions.Task() {
                    @Override
                    public void execute() {
                        // The cast picks the PlayCallback overload for the null argument.
                        PendingPlayManager.getInstance().setCallback((PlayCallback) null);
                        player.play();
                    }
                }, null);
            } else if (pausePlayer) {
                // 在线播放已被暂停，任务执行时继续播放
                AliyunThreadUtil.post(new ViewActions.Task() {
                    @Override
                    public void execute() {
                        player.play();
                    }
                }, null);
            }
        }
    }
}
