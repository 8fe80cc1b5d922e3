// Stand-in for the Huawei HMS agent (HMSAgent): no Huawei service on this machine. Connecting
// answers success, the update check does nothing, sign-in signs in one local account (open id and
// display name from the hms.openid / hms.display_name system properties, with defaults), and Pay.pay
// answers a failure code every time: nothing is ever paid here.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public final class HMSAgent {
    private static final String TAG = "HMSAgent";

    /** Result codes as the agent names them */
    public static final class AgentResultCode {
        public static final int HMSAGENT_SUCCESS = 0;
        public static final int HMSAGENT_NO_INIT = -1000;
    }

    /** Pay result code of a failed payment (the stand-in's only answer) */
    public static final int PAY_STATE_ERROR = 30099;

    private static Application application;

    private HMSAgent() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean init(Application app) {
        application = app;
        Log.i(TAG, "init");
        return true;
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onConnect(application != null ? AgentResultCode.HMSAGENT_SUCCESS
                            : AgentResultCode.HMSAGENT_NO_INIT);
                }
            }
        });
    }

    public static void checkUpdate(Activity activity) {
        Log.i(TAG, "checkUpdate: no update");
    }

    public static final class Hwid {
        private Hwid() {
        }

        public static void signIn(boolean forceLogin, final SignInHandler handler) {
            final String openId = System.getProperty("hms.openid", "local-user");
            final String name = System.getProperty("hms.display_name", "本机用户");
            post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onResult(AgentResultCode.HMSAGENT_SUCCESS,
                                new SignInHuaweiId(openId, name, "", "hms-token-" + openId));
                    }
                }
            });
        }
    }

    public static final class Pay {
        private Pay() {
        }

        public static void pay(PayReq request, final PayHandler handler) {
            Log.i(TAG, "pay refused: no payment service here");
            post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onResult(PAY_STATE_ERROR, null);
                    }
                }
            });
        }
    }
}
