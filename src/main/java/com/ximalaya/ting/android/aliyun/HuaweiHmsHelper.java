/*
 * Thin wrappers around HMSAgent: init hands it the application, and connect links an activity and
 * then starts an update check from the connection callback.
 */
package com.ximalaya.ting.android.aliyun;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.HMSAgent;

public class HuaweiHmsHelper {
    public static void init(Application application) {
        HMSAgent.init(application);
    }

    public static void connect(Activity activity) {
        HMSAgent.connect(activity, new com.huawei.android.hms.agent.common.handler.ConnectHandler() {
            @Override
            public void onConnect(int code) {
                // Runs for every result code, since the code is not inspected.
                HMSAgent.checkUpdate(activity);
            }
        });
    }

}
