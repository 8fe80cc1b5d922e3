/*
 * Receives log text at info, warning, error and debug levels, plus an info variant that carries
 * two strings.
 */
package com.ximalaya.ting.android.framework.support;

public interface LogSink {
    void onInfo(String str);

    void onTaggedInfo(String str, String str2);

    void onWarn(String str);

    void onError(String str);

    void onDebug(String str);
}
