package com.ximalaya.ting.android.xmtrace.model;

/**
 * A view's data callback result with its module; config paths reach them as "module" and "data".
 */
public class WrapModuleData {
    public Object module;
    public Object data;

    public WrapModuleData(Object module, Object data) {
        this.module = module;
        this.data = data;
    }
}
