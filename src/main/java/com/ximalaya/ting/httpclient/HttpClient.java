/*
 * Runs requests through OkHttp and routes responses to a typed ResponseHandler, with an optional
 * response cache. A caller builds a Request through newRequest; execute turns it into an OkHttp
 * call through buildCall and runs it on the calling thread, and buildCall also registers the
 * request in a set kept per tag. When the cache options ask for it, buildCall first reads a fresh
 * matching entry and hands it to deliver, which parses the body into the handler's declared
 * generic type and runs callbacks either directly under the tag lock or through the request's
 * CallbackExecutor. init must run first, since building a call reads the config and the cache
 * store.
 */
package com.ximalaya.ting.httpclient;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import com.google.gson.Gson;
import com.ximalaya.ting.httpclient.internal.ProgressRequestBody;
import com.ximalaya.ting.httpclient.internal.Provider;
import com.ximalaya.ting.httpclient.internal.ResponseCache;
import com.ximalaya.ting.httpclient.internal.model.CacheEntry;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient<T extends Request> {

    private static final String TAG = HttpClient.class.getSimpleName();
    private static final MediaType JSON_TYPE = MediaType.parse("application/json");
    private static final MediaType MULTIPART_TYPE = MediaType.parse("multipart/form-data");

    private HttpClientConfig config;
    /**
     * Weak keys let a tag's set go away once the tag is unreachable. WeakHashMap is not
     * thread-safe, so every access synchronizes on this map.
     */
    private final Map<Object, ConcurrentSet<T>> requestsByTag = new WeakHashMap<>();
    private final ConcurrentHashMap<Request, Request> pendingRequests = new ConcurrentHashMap<>();
    private ResponseCache cacheStore;
    private ExecutorService executor = Executors.newCachedThreadPool();

    // 单例持有类
    private static final class InstanceHolder {
        /**
         * The holder class is loaded only on the first getInstance call, so the singleton is
         * created lazily and once.
         */
        static final HttpClient INSTANCE = new HttpClient();
    }

    public static HttpClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Passing the same config object again is a no-op; a different one replaces the config and
     * builds a new cache store from its context and sizes.
     */
    public synchronized void init(HttpClientConfig config) {
        if (this.config == config) {
            return;
        }

        this.config = config;
        // 初始化URLProvider
        Provider.init(this.config.context);
        cacheStore = new ResponseCache(config.context, config.cacheSize, config.maxCacheSize);
    }

    public Request.RequestBuilder newRequest(String path) {
        return new Request.RequestBuilder<>(this).url(path);
    }

    /**
     * start runs before the call is built, so onStart fires even when a cached result is delivered
     * inside buildCall. The finally block removes the request from its tag set whether the call
     * returns or throws.
     */
    public Response execute(T request) throws IOException {
        if (request.handler != null) {
            request.handler.setRequest(request);
            request.handler.start();
        }
        Call call = buildCall(request);
        try {
            return call.execute();
        } finally {
            // The call is over, so its request leaves its tag's set.
            synchronized (requestsByTag) {
                ConcurrentSet<T> requestSet = requestsByTag.get(request.tag);
                if (requestSet != null) {
                    requestSet.remove(request);
                }
            }
        }
    }

    private Call buildCall(T request) {
        CacheOptions cacheOptions = request.cacheOptions;
        // The cache read happens synchronously here, so without a CallbackExecutor the cached
        // success callback runs on the caller's thread before the network call starts.
        if (cacheOptions != null && !cacheOptions.noCache) {
            if (cacheOptions.mode == CacheOptions.CacheMode.IMMEDIATELY) {
                // 立即加载缓存
                loadFromCache(request, cacheOptions);
            }
        }

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        OkHttpClient okHttpClient = null;
        // Only a positive timeout derives a per-request client; the builder's default of
        // Integer.MIN_VALUE leaves this null.
        if (request.timeout > 0) {
            okHttpClient = this.config.okHttpClient.newBuilder()
                    .connectTimeout(request.timeout, TimeUnit.SECONDS)
                    .readTimeout(request.timeout, TimeUnit.SECONDS)
                    .build();
        }

        // Methods that cannot carry a body, such as GET, go out through builder.get().
        if (HttpMethod.permitsRequestBody(request.method)) {
            // Any file or byte part makes the body multipart; form fields then become plain text
            // parts of that body.
            if (request.fileParts.size() > 0 || request.byteParts.size() > 0) {
                MultipartBody.Builder b = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                for (Map.Entry<String, Request.FilePart> entry : request.fileParts.entrySet()) {
                    Request.FilePart p = entry.getValue();
                    RequestBody rb = RequestBody.create(MULTIPART_TYPE, p.file);
                    if (p.progressListener != null) {
                        rb = new ProgressRequestBody(rb, request, p.progressListener);
                    }

                    b.addFormDataPart(entry.getKey(), p.fileName, rb);
                }

                for (Map.Entry<String, Request.BytesPart> entry : request.byteParts.entrySet()) {
                    Request.BytesPart p = entry.getValue();
                    RequestBody rb = RequestBody.create(MULTIPART_TYPE, p.bytes);
                    if (p.progressListener != null) {
                        rb = new ProgressRequestBody(rb, request, p.progressListener);
                    }

                    b.addFormDataPart(entry.getKey(), p.fileName, rb);
                }

                for (Map.Entry<String, Object> entry : request.formFields.entrySet()) {
                    b.addFormDataPart(entry.getKey(), stringify(entry.getValue()));
                }

                builder.method(request.method, b.build());

                // 上传文件较大，使用超时较长的客户端
                if (okHttpClient == null) {
                    okHttpClient = this.config.streamClient;
                }
            } else if (request.jsonBody != null) {
                RequestBody rb = RequestBody.create(JSON_TYPE, request.jsonBody);
                builder.method(request.method, rb);
            } else {
                FormBody.Builder b = new FormBody.Builder();
                for (Map.Entry<String, Object> entry : request.formFields.entrySet()) {
                    b.add(entry.getKey(), stringify(entry.getValue()));
                }
                builder.method(request.method, b.build());
            }
        } else {
            builder.get();
        }

        if (request.headers != null) {
            for (Map.Entry<String, Object> entry : request.headers.entrySet()) {
                // stringify turns a null header value into an empty string rather than "null".
                builder.addHeader(entry.getKey(), stringify(entry.getValue()));
            }
        }
        builder.url(request.url);

        // The call is kept on the request so that code holding the request can reach it.
        Call call = request.call = (okHttpClient == null ? this.config.okHttpClient : okHttpClient).newCall(builder.build());

        ConcurrentSet<T> requestSet;
        // Creating the tag's set must happen under the map lock so two threads cannot put
        // different sets for one tag. Adding then locks only that set. Requests that are equal by
        // Request.equals share one entry in the set.
        synchronized (requestsByTag) {
            requestSet = requestsByTag.get(request.tag);
            if (requestSet == null) {
                requestSet = new ConcurrentSet<>();
                requestsByTag.put(request.tag, requestSet);
            }
        }
        synchronized (requestSet) {
            requestSet.add(request);
        }

        request.startTime = System.currentTimeMillis();

        return call;
    }

    private boolean loadFromCache(final T request, CacheOptions options) {
        // Form fields are put after query params, so on a shared key the form value wins in the
        // cache lookup.
        Map<String, Object> queryWithForm = new HashMap<>();
        queryWithForm.putAll(request.queryParams);
        queryWithForm.putAll(request.formFields);

        boolean loaded = false;
        CacheEntry entry = cacheStore.get(request.rawUrl, queryWithForm, request.headers, options);
        if (entry != null) {
            long duration = System.currentTimeMillis() - entry.getUpdateTime();
            // For example, with maxAgeSeconds 60 an entry updated 45000 ms ago passes (45000 <=
            // 60000) and is delivered; at 61000 ms nothing is delivered and this returns false.
            if (duration <= options.maxAgeSeconds * 1000L) {
                loaded = true;
                // 加载缓存数据成功，返回数据
                deliver(request, entry.getResponseCode(), entry.getResponseBody(), entry.getResponseHeaders(), true);
            }
        }

        return loaded;
    }

    private void deliver(final T request, final int code, final String body, final Map<String, String> headers, boolean fromCache) {
        final ResponseHandler handler = request.handler;
        if (handler == null) {
            return;
        }

        handler.setBody(body);
        handler.setStatusCode(code);
        // The status used for callbacks is read back from the handler after setting it, not taken
        // from the code argument.
        final int statusCode = handler.getStatusCode();

        handler.setHeaders(headers);
        final CallbackExecutor callbackExecutor = request.callbackExecutor;

        try {
            // Walks up the handler's superclasses until one is parameterized; if none is, Object's
            // superclass yields null and both types fall back to String.
            Type superclass = handler.getClass().getGenericSuperclass();
            while (superclass instanceof Class<?>) {
                superclass = ((Class) superclass).getGenericSuperclass();
            }

            Type bodyType;
            Type errorType;
            if (superclass == null) {
                errorType = bodyType = String.class;
            } else {
                ParameterizedType t = (ParameterizedType) superclass;
                bodyType = t.getActualTypeArguments()[0];
                // A type variable is replaced by its first bound, so a handler declared with B
                // extends Foo parses bodies as Foo.
                if (bodyType instanceof TypeVariable) {
                    bodyType = ((TypeVariable) bodyType).getBounds()[0];
                }

                // A failure here, such as a superclass that is not parameterized, is caught below
                // and reported as an exception.
                errorType = resolveBodyType(t);
            }

            if (handler.isSuccess()) {
                final Object parsedResponse = parseBody(body, bodyType);
                handler.setParsedBody(parsedResponse);

                // A cached result uses deliverSuccess, not notifySuccess, and the return skips
                // storing; the finally block then returns without a completion callback.
                if (fromCache) {
                    handler.fromCache = true;
                    // 加载缓存, 忽略后面步骤
                    if (callbackExecutor != null) {
                        callbackExecutor.post(new CancelableRunnable(request, new Runnable() {
                            @Override
                            public void run() {
                                handler.deliverSuccess(statusCode, parsedResponse);
                            }
                        }));
                    } else {
                        synchronized (request.tag) {
                            handler.deliverSuccess(statusCode, parsedResponse);
                        }
                    }

                    return;
                }

                CacheOptions cacheOptions = request.cacheOptions;
                // After a cached delivery, a network result with the same code and body as the
                // stored entry, and passing paramMatcher when one is set, returns here, so no
                // success callback and no store follow; the finally block still posts completion.
                if (cacheOptions != null && handler.fromCache) {
                    CacheEntry latest = cacheStore.load(request.rawUrl);
                    if (latest != null && code == latest.getResponseCode()
                            && TextUtils.equals(body, latest.getResponseBody())
                            && (cacheOptions.paramMatcher == null || cacheOptions.paramMatcher.matches(headers, latest.getResponseHeaders()))) {
                        return;
                    }
                }

                // 网络读取且缓存读取策略时，缓存更新
                if (cacheOptions != null && !cacheOptions.noStore) {
                    Map<String, Object> queryWithForm = new HashMap<>();
                    queryWithForm.putAll(request.queryParams);
                    queryWithForm.putAll(request.formFields);
                    cacheStore.put(request.rawUrl,
                            queryWithForm,
                            request.headers, code, body, headers, cacheOptions);
                }

                // 网络数据返回
                if (callbackExecutor != null) {
                    callbackExecutor.post(new CancelableRunnable(request, new Runnable() {
                        @Override
                        public void run() {
                            handler.notifySuccess(statusCode, parsedResponse);
                        }
                    }));
                } else {
                    synchronized (request.tag) {
                        handler.notifySuccess(statusCode, parsedResponse);
                    }
                }
            } else if (!fromCache) {
                final Object parsedError = parseBody(body, errorType);
                handler.setParsedError(parsedError);

                if (callbackExecutor != null) {
                    callbackExecutor.post(new CancelableRunnable(request, new Runnable() {
                        @Override
                        public void run() {
                            handler.notifyError(statusCode, parsedError);
                        }
                    }));
                } else {
                    synchronized (request.tag) {
                        handler.notifyError(statusCode, parsedError);
                    }
                }
            }
        } catch (final Exception ex) {
            // Parse and reflection errors land here; the exception is stored on the handler in
            // both cases but reported only for network results.
            handler.setException(ex);

            if (!fromCache) {
                if (callbackExecutor != null) {
                    callbackExecutor.post(new CancelableRunnable(request, new Runnable() {
                        @Override
                        public void run() {
                            handler.notifyException(ex);
                        }
                    }));
                } else {
                    synchronized (request.tag) {
                        handler.notifyException(ex);
                    }
                }
            }
        } finally {
            // For network results completion follows success, error or exception; without a
            // CallbackExecutor all of these run in that order on the calling thread.
            if (!fromCache) {
                if (callbackExecutor != null) {
                    callbackExecutor.post(new CancelableRunnable(request, new Runnable() {
                        @Override
                        public void run() {
                            handler.notifyComplete();
                        }
                    }));
                } else {
                    synchronized (request.tag) {
                        handler.notifyComplete();
                    }
                }
            } else {
                // 缓存数据回调时不抛出异常
                return;
            }
        }

    }

    /**
     * Takes the second type argument as the error type, else recurses into the raw class's own
     * generic superclass. For example, with H extends Base<Foo> and Base<A> extends
     * ResponseHandler<A, Err>, Base<Foo> has one argument, so the recursion reaches
     * ResponseHandler<A, Err> and returns Err.
     */
    private static Type resolveBodyType(ParameterizedType type) {
        Type[] declaredTypes = type.getActualTypeArguments();
        return declaredTypes.length == 2 ? declaredTypes[1] : resolveBodyType((ParameterizedType) ((Class) type.getRawType()).getGenericSuperclass());
    }

    /**
     * String returns the raw body; JSONObject yields null when the body is not valid JSON; any
     * other type goes through a new Gson instance, whose parse errors propagate to deliver's
     * catch.
     */
    static Object parseBody(String body, Type type) {
        if (type == String.class) {
            return body;
        }

        if (type == JSONObject.class) {
            try {
                return new JSONObject(body);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        } else {
            Gson gson = new Gson();
            return gson.fromJson(body, type);
        }

        return null;
    }

    private static String stringify(Object value) {
        return value == null ? "" : value.toString();
    }
}
