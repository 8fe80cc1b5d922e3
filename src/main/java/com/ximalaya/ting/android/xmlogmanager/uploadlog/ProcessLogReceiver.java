/*
 * Listens for the XMLog broadcast and calls LogUploadHandler.requestFlush() when the process name
 * in the intent's extra differs from this process's name; broadcasts with no name or naming this
 * same process are ignored.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.manager.Util;

public class ProcessLogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.ximalaya.ting.android.XMLog".equals(intent.getAction())){
            String processName = intent.getStringExtra("");
            if (!TextUtils.isEmpty(processName)){
                String currentProcessName = Util.getProcessName(context);
                if (!processName.equals(currentProcessName)){
                    LogUploadHandler.requestFlush();
                }
            }
        }
    }
}
