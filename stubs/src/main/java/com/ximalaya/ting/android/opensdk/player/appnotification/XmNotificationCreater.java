// Stand-in for the maker's SDK player notification helper: keeps the app's button intents, sets the small icon.
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class XmNotificationCreater {
    private static XmNotificationCreater instance;

    /**
     * This stub only stores the four button intents and builds no notification from them, unlike
     * the SDK's helper, which puts them on the player notification.
     */
    private PendingIntent nextPendingIntent;
    private PendingIntent prePendingIntent;
    private PendingIntent startOrPausePendingIntent;
    private PendingIntent closePendingIntent;

    private XmNotificationCreater() {
    }

    public static synchronized XmNotificationCreater getInstanse(Context context) {
        if (instance == null) {
            instance = new XmNotificationCreater();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public void setNextPendingIntent(PendingIntent intent) {
        nextPendingIntent = intent;
    }

    public void setPrePendingIntent(PendingIntent intent) {
        prePendingIntent = intent;
    }

    public void setStartOrPausePendingIntent(PendingIntent intent) {
        startOrPausePendingIntent = intent;
    }

    public void setClosePendingIntent(PendingIntent intent) {
        closePendingIntent = intent;
    }

    /**
     * The app's icon, or a system one when the manifest names none.
     */
    public static NotificationCompat.Builder setSmallIcon(Context context, NotificationCompat.Builder builder) {
        int icon = context.getApplicationInfo().icon;
        return builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_media_play);
    }
}
