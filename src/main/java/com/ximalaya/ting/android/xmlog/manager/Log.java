package com.ximalaya.ting.android.xmlog.manager;

/**
 * Static front of the log backend that XmLogger installs (Xlog). Before a backend is set, calls
 * do nothing.
 */
public class Log {

    public interface LogImp {

        void logD(String tag, String log);

        void appenderClose();

        void appenderFlush(boolean isSync);
    }

    private static LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void d(String tag, String msg) {
        if (logImp != null) {
            logImp.logD(tag, msg);
        }
    }

    public static void appenderClose() {
        if (logImp != null) {
            logImp.appenderClose();
        }
    }

    public static void appenderFlush(boolean isSync) {
        if (logImp != null) {
            logImp.appenderFlush(isSync);
        }
    }
}
