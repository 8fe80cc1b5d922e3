package com.ximalaya.ting.android.xmtrace.model;

/**
 * A React Native bundle whose trace config is asked for by bundle name and version.
 */
public class RNInfo {
    private String rnVersion;
    private String rnBundleName;

    public String getRnVersion() {
        return rnVersion;
    }

    public String getRnBundleName() {
        return rnBundleName;
    }
}
