package com.ximalaya.ting.android.opensdk.httputil.util.freeflow;

import android.support.annotation.NonNull;

import c.aa;
import c.ac;

import java.util.List;
import java.util.Map;

public class FreeFlowResponse {

    public String url;
    /**
     * Stays -1 when the constructor returns early, so -1 marks an object built without a status
     * code.
     */
    public int code=-1;
    public String method;
    public Map<String, List<String>> requestHeaders;
    public Map<String, List<String>> responseHeaders;

    public FreeFlowResponse() {
    }

    public FreeFlowResponse(@NonNull aa request) {
        // Despite @NonNull, a null argument is tolerated and leaves all fields null, as with the
        // empty constructor.
        if (request == null) {
            return;
        }
        this.url = request.a().toString();
        this.method = request.b();
        this.requestHeaders = request.c().c();
    }

    public FreeFlowResponse(@NonNull ac response) {
        // Any null in this chain returns early, leaving every field null and code at -1.
        if (response == null || response.a() == null || response.a().a()==null
                || response.a().c()==null) {
            return;
        }
        this.url = response.a().a().toString();
        this.method = response.a().b();
        this.code = response.c();
        this.responseHeaders = response.g().c();
        this.requestHeaders = response.a().c().c();
    }


}
