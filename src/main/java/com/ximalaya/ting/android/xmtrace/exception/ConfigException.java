package com.ximalaya.ting.android.xmtrace.exception;

/**
 * The config server answered with a server error; retryAfter holds its Retry-After header.
 */
public class ConfigException extends Exception {
    public final String retryAfter;

    public ConfigException(String msg, String retryAfter) {
        super(msg);
        this.retryAfter = retryAfter;
    }
}
