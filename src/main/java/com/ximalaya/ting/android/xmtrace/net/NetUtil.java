/*
 * Carries trace traffic over HTTP with OkHttp: uploadLog posts gzip-compressed log bytes and feeds
 * the server's reply headers back into the TraceSwitch singleton, postJson posts and discards the
 * outcome, and downloadConfig and postJsonForResponse make up to two attempts and return the body
 * or null. Each call starts from the client the TraceHost hands out for the URL, or a fresh one,
 * and derives a new client with its own timeouts. The two retrying methods share readStream to
 * collect the body and treat any non-200 reply as a retryable failure.
 */
package com.ximalaya.ting.android.xmtrace.net;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ximalaya.ting.android.time.TimeUtils;
import com.ximalaya.ting.android.xmtrace.TraceHost;
import com.ximalaya.ting.android.xmtrace.TraceSwitch;
import com.ximalaya.ting.android.xmtrace.exception.ConfigException;
import com.ximalaya.ting.android.xmtrace.exception.ConfigParseException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class NetUtil {
    /**
     * Returns the body text only when the switch is enabled, the URL is non-empty and the server
     * answers 2xx, otherwise null; EOFException and most non-IO exceptions are swallowed, while
     * other IOExceptions are rethrown unless the response already carries a 5xx code.
     */
    public static String uploadLog(byte[] data, String url, TraceHost host) throws IOException {
        if (!TraceSwitch.getInstance().isEnabled()) {
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String result = null;
        boolean suc = false;
        Response response = null;
        Map<String, String> requestHeaders = null;
        OkHttpClient client = null;
        Request.Builder builder = null;
        try {
            // Headers come from the host even when it yields no client, so a host can add headers
            // to the default client.
            if (host != null){
                client = host.openConnection(url);
                requestHeaders = host.getHeaders();
            }
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(new GzipRequestInterceptor())
                        .build();
            } else {
                // newBuilder derives a separate client, so the gzip interceptor and 30 s timeouts
                // are added without changing the instance the host returned.
                client = client.newBuilder()
                        .addInterceptor(new GzipRequestInterceptor())
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
            }
            // No Content-Encoding header is set here, so GzipRequestInterceptor compresses this
            // body on the way out.
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/json;charset=utf-8"), data);
            builder = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "text/json;charset=utf-8")
                    .post(requestBody);
            if (requestHeaders != null && requestHeaders.size() > 0){
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            response = client.newCall(builder.build()).execute();
            // The switch header is applied before the success check, so even an error reply can
            // change the switch value.
            String header = response.header(TraceSwitch.SWITCH_HEADER);
            if (!TextUtils.isEmpty(header)) {
                TraceSwitch.getInstance().setSwitchValue(header);
            }
            if (response.isSuccessful()) {
                suc = true;
                result = response.body().string();
                // A success restarts the window at the current time and then overwrites the max
                // count and sample limit, with 0 when a header is absent.
                TraceSwitch.getInstance().setWindowMs(TimeUtils.now());
                String nextDelayStr = response.header("xlog.nextDelay");
                String samplingStr = response.header("xlog.upNum");
                int nextDelay = 0;
                int upNum = 0;
                try {
                    // Both values are parsed in one try, so a bad value stops the parse there:
                    // nextDelay "15" with upNum "x" gives 15 and 0, while a bad nextDelay leaves
                    // both at 0.
                    nextDelay = Integer.parseInt(nextDelayStr == null ? "0" : nextDelayStr);
                    upNum = Integer.parseInt(samplingStr == null ? "0" : samplingStr);
                } catch (Exception e){
                    e.printStackTrace();
                }
                // The xlog.nextDelay value is stored as the max count and xlog.upNum as the sample
                // limit.
                TraceSwitch.getInstance().setMaxCount(nextDelay);
                TraceSwitch.getInstance().setSampleLimit(upNum);
            }
        } catch (EOFException eof) {
            suc = false;
            Logger2.debug("NetUtil", "连接网络失败，正在重试 " + eof.getMessage());
        } catch (IOException ioe) {
            suc = false;
            // A 5xx response turns the IOException into a logged failure that returns null;
            // without a response, or with any other code, the exception reaches the caller after
            // the finally block runs.
            if (response != null && response.code() >= 500 && response.code() <= 599) {
                Logger2.debug("NetUtil", "Service Unavailable " + ioe.getMessage());
            } else {
                throw ioe;
            }
        } catch (Exception e){
            suc = false;
            e.printStackTrace();
        } finally {
            // every failed upload, also one that fails after a successful response, records the delay time
            if (!suc) {
                TraceSwitch.getInstance().setDelayMs(TimeUtils.now());
            }
            if (response != null) {
                response.close();
            }
        }
        return suc ? result : null;
    }

    /**
     * The response is closed unread and every exception is caught, so callers learn nothing of the
     * outcome; unlike the other methods, host headers are not added and the body is not gzipped.
     */
    public static void postJson(String url, String data, TraceHost host) throws IOException {
        OkHttpClient client = null;
        try {
            if (host != null){
                client = host.openConnection(url);
            }
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(15000, TimeUnit.MILLISECONDS)
                        .readTimeout(15000, TimeUnit.MILLISECONDS)
                        .build();
            } else {
                client = client.newBuilder()
                        .connectTimeout(15000, TimeUnit.MILLISECONDS)
                        .readTimeout(15000, TimeUnit.MILLISECONDS)
                        .build();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), data);
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "text/json;charset=utf-8")
                    .post(requestBody);
            client.newCall(builder.build()).execute().close();
        } catch (EOFException eof) {
            // network failures are ignored
        } catch (IOException ioe) {
            // network failures are ignored
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Nullable
    public static byte[] downloadConfig(String config, TraceHost host) throws IOException, ConfigException, ConfigParseException {
        HttpURLConnection conn = null;
        OutputStream os = null;
        byte[] result = null;
        Map<String, String> requestHeaders = null;
        OkHttpClient client = null;
        Response response = null;
        Request.Builder builder = null;
        boolean suc = false;
        int i = 0;
        // i counts finished attempts: break skips the increment, so success on the first try
        // leaves i at 0, success on the second leaves 1, and two failures leave 2 for the log
        // below.
        for (; i < 2 && !suc; i++) {
            InputStream responseInputStream = null;
            try {
                // client survives across iterations, so without a host the second attempt derives
                // from the client built on the first; with a host it is fetched again each time.
                if (host != null){
                    client = host.openConnection(config);
                    requestHeaders = host.getHeaders();
                }
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                            .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                            .build();
                } else {
                    client = client.newBuilder()
                            .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                            .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                            .build();
                }
                builder = new Request.Builder()
                        .url(config)
                        .get();
                if (requestHeaders != null && requestHeaders.size() > 0){
                    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                // Resetting response per attempt keeps the 5xx check in the IOException handler
                // from reading the previous attempt's reply.
                response = null;
                response = client.newCall(builder.build()).execute();
                // 304 is tested before the general status check because it is not a 200 and would
                // otherwise be retried as a failure.
                if (response.code() == 304) {
                    throw new ConfigParseException("服务器没有更新的配置文件，不需要下载");
                }
                // Any other non-200 status becomes EOFException so the handler below logs it and
                // the loop moves on to the next attempt.
                if (response.code() != HttpURLConnection.HTTP_OK || !response.isSuccessful()) {
                    throw new EOFException();
                }

                responseInputStream = response.body().byteStream();
                result = readStream(responseInputStream);
                // Closing and nulling the stream here keeps the finally block from closing it a
                // second time.
                responseInputStream.close();
                responseInputStream = null;
                suc = true;
                break;
            } catch (EOFException eof) {
                Logger2.debug("NetUtil", "连接网络失败，正在重试 " + eof.getMessage());
            } catch (IOException ioe) {
                if (response != null && response.code() >= 500 && response.code() <= 599) {
                    throw new ConfigException("Service Unavailable", response.header("Retry-After"));
                }
                throw ioe;
            } catch (ConfigParseException cfe) {
                throw cfe;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (responseInputStream != null) {
                    try {
                        responseInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                // The response is closed after every attempt, whether it succeeded, failed or
                // threw.
                if (response != null) {
                    response.close();
                }
            }
        }
        if (!suc) {
            Logger2.verbose("NetUtil", "连接服务器失败，请求重试次数： " + i);
        }
        return suc ? result : null;
    }

    /**
     * Same two-attempt scheme as downloadConfig, but POSTs the JSON string with 20 s timeouts and
     * decodes a 200 body as UTF-8; there is no 304 case, so every non-200 reply is retried and
     * null is returned after two.
     */
    public static String postJsonForResponse(String url, String data, TraceHost host) throws IOException, ConfigException, ConfigParseException {
        String result = null;
        boolean suc = false;
        OkHttpClient client = null;
        Map<String, String> requestHeaders = null;
        Response response = null;
        Request.Builder builder = null;
        int i = 0;
        for (; i < 2 && !suc; i++) {
            // Client setup runs outside the try, so an exception from the host or from building
            // the request propagates immediately instead of counting as a failed attempt.
            if (host != null){
                client = host.openConnection(url);
                requestHeaders = host.getHeaders();
            }
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();
            } else {
                client = client.newBuilder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), data);
            builder = new Request.Builder()
                    .url(url)
                    .post(requestBody);
            if (requestHeaders != null && requestHeaders.size() > 0){
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            InputStream responseInputStream = null;
            try {
                response = null;
                response = client.newCall(builder.build()).execute();
                if (response.code() != HttpURLConnection.HTTP_OK || !response.isSuccessful()) {
                    throw new EOFException();
                }

                responseInputStream = response.body().byteStream();
                byte[] resultBuf = readStream(responseInputStream);
                responseInputStream.close();
                responseInputStream = null;
                // suc is set before decoding; the break below then skips the loop increment,
                // keeping i at the number of failed attempts.
                suc = true;
                result = new String(resultBuf, "utf-8");
                break;
            } catch (EOFException eof) {
                Logger2.debug("NetUtil", "连接网络失败，正在重试 " + eof.getMessage());
            } catch (IOException ioe) {
                if (response != null && response.code() >= 500 && response.code() <= 599) {
                    throw new ConfigException("Service Unavailable", response.header("Retry-After"));
                }
                throw ioe;
            } finally {
                if (response != null) {
                    response.close();
                }
                if (responseInputStream != null) {
                    try {
                        responseInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!suc) {
            Logger2.verbose("NetUtil", "连接服务器失败，请求重试次数： " + i);
        }
        return suc ? result : null;
    }

    /**
     * Copies the stream to its end in 8 KiB chunks and returns all bytes; an empty stream gives an
     * empty array, and closing the stream is left to the caller.
     */
    private static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        int len = -1;
        while ((len = is.read(buffer, 0, buffer.length)) != -1) {
            buf.write(buffer, 0, len);
        }
        buf.flush();
        return buf.toByteArray();
    }

    /**
     * Wraps request bodies in a streaming gzip encoder; a request without a body, or one already
     * carrying Content-Encoding, passes through unchanged so a body is never compressed twice.
     */
    static class GzipRequestInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

            Request originalRequest = chain.request();
            if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest);
            }

            // header replaces any Content-Encoding value and the original method is kept, so only
            // the body and that header differ from the incoming request.
            Request compressedRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method(), compressBody(originalRequest.body()))
                    .build();

            return chain.proceed(compressedRequest);
        }

        private RequestBody compressBody(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                // Reporting -1 makes OkHttp send the body with chunked transfer encoding rather
                // than a Content-Length header.
                @Override
                public long contentLength() {
                    return -1; // We don't know the compressed length in advance!
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // Closing the gzip sink flushes the deflater and writes the gzip trailer;
                    // without it the server would receive an incomplete stream.
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    gzipSink.close();
                }
            };
        }
    }
}
