package com.ximalaya.ting.android.xmlog.action;

/**
 * Loads the log library for Xlog.open. The pure-Java Xlog needs no library, so no member is
 * called.
 */
public interface ILogLibLoader {
}
