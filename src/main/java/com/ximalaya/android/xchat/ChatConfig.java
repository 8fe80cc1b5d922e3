package com.ximalaya.android.xchat;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

public class ChatConfig {
    public final static boolean debug = ConstantsOpenSdk.isDebug;
    private static boolean testMode = true;

    private static final String[] csHosts = { "203.0.113.1", "203.0.113.2" };

    public static void setTestMode(boolean testMode) {
        ChatConfig.testMode = testMode;
    }

    /**
     * Every host is the xchat.host setting when it is set.
     * Outside test mode the index is ignored. In test mode an out-of-range index falls back to the
     * first host.
     */
    public static String getCsHost(int index) {
        if(!testMode) {
            return System.getProperty("xchat.host", "192.168.62.24");
        }

        if(index >= 0 && index < csHosts.length) {
            return System.getProperty("xchat.host", csHosts[index]);
        }
        return System.getProperty("xchat.host", csHosts[0]);
    }

    /**
     * The port follows the same testMode flag as the host, and that flag starts true. The
     * xchat.port.login setting replaces both.
     */
    public static int getCsPort() {
        return Integer.getInteger("xchat.port.login", testMode ? 2001 : 20017);
    }

    public static String getMsgLoginHost() {
        if(testMode) {
        }
        return System.getProperty("xchat.host", "login.chat.example");
    }
}
