package com.ximalaya.ting.android.xmtrace.exception;

/**
 * The config answer holds nothing to parse, e.g. 304 when there is no newer config.
 */
public class ConfigParseException extends Exception {

    public ConfigParseException(String msg) {
        super(msg);
    }
}
