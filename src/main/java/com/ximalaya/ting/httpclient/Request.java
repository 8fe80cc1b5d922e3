/*
 * Describes one HTTP call: method, headers, query and form maps, upload parts, JSON body, tag,
 * handler and cache options, all fixed at construction from a RequestBuilder. The constructor
 * builds the final URL from the builder's path. equals and hashCode let HttpClient keep requests
 * in per-tag sets.
 */
package com.ximalaya.ting.httpclient;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Request {
    public final String method;
    public final Map<String, Object> headers;
    public final Map<String, Object> queryParams;
    public final Map<String, Object> formFields;
    public final Map<String, FilePart> fileParts;
    public final Map<String, BytesPart> byteParts;

    public final CallbackExecutor callbackExecutor;

    public final Object tag;
    public final ResponseHandler handler;
    public final CacheOptions cacheOptions;
    public final RequestListener listener;
    public final String rawUrl;
    public final String url;
    public final String jsonBody;
    public final int timeout;

    protected Call call;
    long startTime;
    private boolean canceled;

    public Request(RequestBuilder builder) {
        this.method = builder.method;
        this.headers = builder.headers;
        this.queryParams = builder.queryParams;
        this.formFields = builder.formFields;
        this.byteParts = builder.byteParts;
        this.fileParts = builder.fileParts;

        // Without an explicit tag the request is its own tag, so it gets its own set in HttpClient
        // and its own callback lock.
        this.tag = builder.tag != null ? builder.tag : this;
        this.callbackExecutor = builder.callbackExecutor;
        this.handler = builder.handler;

        this.cacheOptions = builder.cacheOptions;
        this.listener = builder.listener;
        this.jsonBody = builder.jsonBody;
        this.timeout = builder.timeout;

        String fullUrl = this.rawUrl = builder.url;
        String path = builder.path;
        // GET puts form fields and then query params into the URL; other methods put only query
        // params there.
        if (method.equals("GET")) {
            fullUrl = appendQuery(path, formFields, queryParams);
        } else {
            fullUrl = appendQuery(path, queryParams);
        }
        // A URL that does not start with "http" is treated as relative and gets baseUrl prepended.
        if (!fullUrl.startsWith("http")) {
            fullUrl = builder.baseUrl + fullUrl;
        }
        this.url = fullUrl;
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public String toString() {
        return this.url + " " + this.formFields + " " + this.headers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof Request) {
            Request r = (Request) o;
            // Tags are compared by identity and handlers by class (both null or the same class);
            // file parts, byte parts, timeout and cache options are not compared.
            return TextUtils.equals(this.method, r.method)
                    && RequestUtils.mapsEqual(this.headers, r.headers)
                    && RequestUtils.mapsEqual(this.queryParams, r.queryParams)
                    && RequestUtils.mapsEqual(this.formFields, r.formFields)
                    && this.tag == r.tag
                    && !((this.handler != null || r.handler != null)
                    && (this.handler == null
                    || r.handler == null
                    || this.handler.getClass() != r.handler.getClass()))
                    && TextUtils.equals(this.jsonBody, r.jsonBody)
                    && TextUtils.equals(this.rawUrl, r.rawUrl)
                    && TextUtils.equals(this.url, r.url);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        StringBuilder builder = new StringBuilder();
        builder.append(method)
                .append(headers)
                .append(queryParams)
                .append(formFields)
                .append(tag)
                .append(handler == null ? null : handler.getClass())
                .append(jsonBody)
                .append(rawUrl)
                .append(url);
        return builder.toString().hashCode();
    }

    /**
     * Appends each entry as key=value& after "?" or "&" and then drops the last character. For
     * example, "/a" with form {x=1} and query {y=2} gives "/a?x=1&y=2"; "/a" with empty maps gives
     * "/a"; "/a?z=3" with empty maps gives "/a?z=3".
     */
    private static String appendQuery(String path, Map<String, Object>... maps) {
        StringBuilder builder = new StringBuilder(path);
        if (path.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }

        for (Map<String, Object> map : maps) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String value = valueToString(entry.getValue());
                builder.append(entry.getKey()).append("=").append(value).append("&");
            }
        }

        return builder.substring(0, builder.length() - 1);
    }

    private static String valueToString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static class RequestBuilder<T extends HttpClient> {
        protected T client;
        protected String baseUrl = "";
        protected String url;
        protected String path;
        protected String method = "GET";
        protected Map<String, Object> headers = new HashMap<>();
        protected Map<String, Object> formFields = new HashMap<>();
        protected Map<String, Object> queryParams = new HashMap<>();
        protected Map<String, BytesPart> byteParts = new HashMap<>();
        protected Map<String, FilePart> fileParts = new HashMap<>();
        /**
         * Integer.MIN_VALUE means no per-request timeout, since buildCall derives a client only
         * for values above zero.
         */
        protected int timeout = Integer.MIN_VALUE;

        protected Object tag;
        protected ResponseHandler handler;
        protected CallbackExecutor callbackExecutor;
        protected CacheOptions cacheOptions;
        protected RequestListener listener;
        protected String jsonBody;
        protected String[] pathParams;

        public RequestBuilder(T client) {
            this.client = client;
        }

        public RequestBuilder url(String url) {
            String newUrl = RequestUtils.fixUnderscoreUrl(url);
            // Only the first call sets url (which becomes rawUrl); later calls change only path,
            // from which Request builds the URL that is sent. For example, url("/a") then
            // url("/b") keeps url "/a" and sets path "/b".
            if (TextUtils.isEmpty(this.url)) {
                if (!newUrl.startsWith("http")) {
                    this.url = baseUrl + newUrl;
                } else {
                    this.url = newUrl;
                }
            }
            path = newUrl;
            return this;
        }

        public RequestBuilder addBytes(String partName, String fileName, byte[] bytes) {
            return addBytesWithListener(partName, fileName, bytes, null);
        }

        public RequestBuilder addBytesWithListener(String partName, String fileName, byte[] bytes, ProgressListener listener) {
            // Null bytes are ignored, so no part is added for them.
            if (bytes != null) {
                byteParts.put(partName, new BytesPart(fileName, bytes, listener));
            }
            return this;
        }

        public Response execute() throws IOException {
            // The method is forced to POST before building, so buildCall always takes the body
            // branch for requests sent this way.
            method = "POST";
            appendPathParams();
            Request request = new Request(this);
            return client.execute(request);
        }

        /**
         * Rewrites only url, which becomes rawUrl, and not path. Each named parameter is looked up
         * in query params and then form fields, and is skipped if both are null; for example "/a"
         * with pathParams {"id"} and query id=7 gives "/a id=7".
         */
        protected void appendPathParams() {
            if (pathParams != null) {
                StringBuilder builder = new StringBuilder(url).append(" ");
                for (String p : pathParams) {
                    Object value = queryParams.get(p);
                    if (value == null) {
                        value = formFields.get(p);
                    }

                    if (value != null) {
                        builder.append(p).append("=").append(String.valueOf(value));
                    }
                }
                url = builder.toString();
            }
        }
    }

    protected static class FilePart {
        public File file;
        public String fileName;
        public ProgressListener progressListener;
    }

    protected static class BytesPart {
        public final String fileName;
        public final byte[] bytes;
        public final ProgressListener progressListener;

        public BytesPart(String fileName, byte[] bytes, ProgressListener progressListener) {
            this.fileName = fileName;
            this.bytes = bytes;
            this.progressListener = progressListener;
        }
    }
}
