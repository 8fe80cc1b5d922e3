package com.ximalaya.ting.android.xmtrace.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Attribute names whose values could not be read for an event, with the kind of failure.
 */
public class ErrorInfo {
    private Map<String, Integer> errors = new HashMap<>();

    public void putError(String key, int errorType) {
        errors.put(key, errorType);
    }
}
