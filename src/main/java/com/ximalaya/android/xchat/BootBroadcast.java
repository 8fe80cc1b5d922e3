/*
 * On any broadcast it receives, starts XChatService again when a saved uid is positive and the
 * saved state is not 3.
 */
package com.ximalaya.android.xchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int state = XChatService.getSavedState(context);
        long uid = XChatService.getSavedUid(context);
        if(uid > 0 && state != 3) {
            context.startService(new Intent(context, XChatService.class));
        }
    }
}
