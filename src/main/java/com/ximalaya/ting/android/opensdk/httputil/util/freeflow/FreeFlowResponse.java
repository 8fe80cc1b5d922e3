/*
 * Records a snapshot of an OkHttp exchange as plain public fields: URL, method, status code and
 * header multimaps. One constructor fills these from a request alone and another from a finished
 * response, and the no-arg constructor leaves every field at its default.
 */
package com.ximalaya.ting.android.opensdk.httputil.util.freeflow;

import android.support.annotation.NonNull;

import okhttp3.Request;
import okhttp3.Response;

import java.util.List;
import java.util.Map;

public class FreeFlowResponse {

    public String url;
    /**
     * Stays -1 unless the Response constructor completes, so -1 means no status code was recorded.
     */
    public int code=-1;
    public String method;
    public Map<String, List<String>> requestHeaders;
    public Map<String, List<String>> responseHeaders;

    public FreeFlowResponse() {
    }

    public FreeFlowResponse(@NonNull Request request) {
        // A null request returns early and leaves url, method and requestHeaders null.
        if (request == null) {
            return;
        }
        this.url = request.url().toString();
        this.method = request.method();
        this.requestHeaders = request.headers().toMultimap();
    }

    public FreeFlowResponse(@NonNull Response response) {
        // If the response, its request, the URL or the request headers is missing, the constructor
        // returns early, so all fields stay null and code stays -1 instead of a partial fill.
        if (response == null || response.request() == null || response.request().url()==null
                || response.request().headers()==null) {
            return;
        }
        this.url = response.request().url().toString();
        this.method = response.request().method();
        this.code = response.code();
        this.responseHeaders = response.headers().toMultimap();
        this.requestHeaders = response.request().headers().toMultimap();
    }


}
