package com.ximalaya.ting.android.xmtrace.net;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import c.aa;
import c.ab;
import c.ac;
import c.u;
import c.v;
import c.x;

import com.ximalaya.ting.android.util.TimeUtils;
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

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class NetUtil {
    /**
     * Returns the response body text only on success. It returns null when tracing is switched
     * off, the url is empty, or the upload fails without an exception escaping.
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
        ac response = null;
        Map<String, String> requestHeaders = null;
        x client = null;
        aa.a_2 builder = null;
        try {
            if (host != null){
                client = host.openConnection(url);
                requestHeaders = host.getHeaders();
            }
            // A client from the host is rebuilt with the gzip interceptor added and the same
            // 30-second settings. Without one, a fresh client is built the same way.
            if (client == null) {
                client = new x.a_2()
                        .a(30, TimeUnit.SECONDS)
                        .b(30, TimeUnit.SECONDS)
                        .a(new GzipRequestInterceptor())
                        .c();
            } else {
                client = client.B()
                        .a(new GzipRequestInterceptor())
                        .a(30, TimeUnit.SECONDS)
                        .b(30, TimeUnit.SECONDS)
                        .c();
            }
            ab requestBody = ab.create(v.b("text/json;charset=utf-8"), data);
            builder = new aa.a_2()
                    .a(url)
                    .b("Content-Type", "text/json;charset=utf-8")
                    .a(requestBody);
            if (requestHeaders != null && requestHeaders.size() > 0){
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    builder.b(entry.getKey(), entry.getValue());
                }
            }
            response = client.a(builder.b()).b();
            // The switch header is applied before the success check, so even an unsuccessful
            // response can change the switch value.
            String header = response.b(TraceSwitch.SWITCH_HEADER);
            if (!TextUtils.isEmpty(header)) {
                TraceSwitch.getInstance().setSwitchValue(header);
            }
            if (response.d()) {
                suc = true;
                result = response.h().f();
                TraceSwitch.getInstance().setWindowMs(TimeUtils.now());
                // Missing headers count as 0. If nextDelay does not parse, upNum is never parsed
                // and stays 0.
                String nextDelayStr = response.b("xlog.nextDelay");
                String samplingStr = response.b("xlog.upNum");
                int nextDelay = 0;
                int upNum = 0;
                try {
                    nextDelay = Integer.parseInt(nextDelayStr == null ? "0" : nextDelayStr);
                    upNum = Integer.parseInt(samplingStr == null ? "0" : samplingStr);
                } catch (Exception e){
                    e.printStackTrace();
                }
                TraceSwitch.getInstance().setMaxCount(nextDelay);
                TraceSwitch.getInstance().setSampleLimit(upNum);
            }
        } catch (EOFException eof) {
            suc = false;
            Logger2.debug("NetUtil", "连接网络失败，正在重试 " + eof.getMessage());
        } catch (IOException ioe) {
            suc = false;
            // An IOException is swallowed only when a response was already read with a value
            // between 500 and 599. Any other IOException propagates, and the finally block still
            // records the delay.
            if (response != null && response.c() >= 500 && response.c() <= 599) {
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
        }
        return suc ? result : null;
    }

    /**
     * Sends without reading a result. Every failure is swallowed, so callers cannot tell success
     * from failure.
     */
    public static void postJson(String url, String data, TraceHost host) throws IOException {
        x client = null;
        try {
            if (host != null){
                client = host.openConnection(url);
            }
            if (client == null) {
                client = new x.a_2()
                        .a(15000, TimeUnit.MILLISECONDS)
                        .b(15000, TimeUnit.MILLISECONDS)
                        .c();
            } else {
                client = client.B()
                        .a(15000, TimeUnit.MILLISECONDS)
                        .b(15000, TimeUnit.MILLISECONDS)
                        .c();
            }
            ab requestBody = ab.create(v.b("application/json"), data);
            aa.a_2 builder = new aa.a_2()
                    .a(url)
                    .b("Content-Type", "text/json;charset=utf-8")
                    .a(requestBody);
            client.a(builder.b()).b();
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
        x client = null;
        ac response = null;
        aa.a_2 builder = null;
        boolean suc = false;
        int i = 0;
        for (; i < 2 && !suc; i++) {
            InputStream responseInputStream = null;
            try {
                if (host != null){
                    client = host.openConnection(config);
                    requestHeaders = host.getHeaders();
                }
                if (client == null) {
                    client = new x.a_2()
                            .a(30 * 1000, TimeUnit.MILLISECONDS)
                            .b(30 * 1000, TimeUnit.MILLISECONDS)
                            .c();
                } else {
                    client = client.B()
                            .a(30 * 1000, TimeUnit.MILLISECONDS)
                            .b(30 * 1000, TimeUnit.MILLISECONDS)
                            .c();
                }
                builder = new aa.a_2()
                        .a(config)
                        .a();
                if (requestHeaders != null && requestHeaders.size() > 0){
                    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                        builder.b(entry.getKey(), entry.getValue());
                    }
                }
                response = client.a(builder.b()).b();
                if (response.c() == 304) {
                    throw new ConfigParseException("服务器没有更新的配置文件，不需要下载");
                }
                if (response.c() != HttpURLConnection.HTTP_OK || !response.d()) {
                    throw new EOFException();
                }

                responseInputStream = response.h().d();
                result = readStream(responseInputStream);
                // The stream is nulled after closing so the finally block does not close it a
                // second time.
                responseInputStream.close();
                responseInputStream = null;
                suc = true;
                // break skips i++, so i stays the index of the successful attempt.
                break;
            } catch (EOFException eof) {
                Logger2.debug("NetUtil", "连接网络失败，正在重试 " + eof.getMessage());
            } catch (IOException ioe) {
                if (response != null && response.c() >= 500 && response.c() <= 599) {
                    throw new ConfigException("Service Unavailable", response.b("Retry-After"));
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
            }
        }
        // The loop only exits unsuccessfully after both attempts, so the logged count is always 2
        // here.
        if (!suc) {
            Logger2.verbose("NetUtil", "连接服务器失败，请求重试次数： " + i);
        }
        return suc ? result : null;
    }

    /**
     * Retries like downloadConfig, at most 2 attempts and only after EOFException, and decodes the
     * body as UTF-8. There is no 304 case here.
     */
    public static String postJsonForResponse(String url, String data, TraceHost host) throws IOException, ConfigException, ConfigParseException {
        String result = null;
        boolean suc = false;
        x client = null;
        Map<String, String> requestHeaders = null;
        ac response = null;
        aa.a_2 builder = null;
        int i = 0;
        for (; i < 2 && !suc; i++) {
            if (host != null){
                client = host.openConnection(url);
                requestHeaders = host.getHeaders();
            }
            if (client == null) {
                client = new x.a_2()
                        .a(20, TimeUnit.SECONDS)
                        .b(20, TimeUnit.SECONDS)
                        .c();
            } else {
                client = client.B()
                        .a(20, TimeUnit.SECONDS)
                        .b(20, TimeUnit.SECONDS)
                        .c();
            }
            ab requestBody = ab.create(v.b("application/json"), data);
            builder = new aa.a_2()
                    .a(url)
                    .a(requestBody);
            if (requestHeaders != null && requestHeaders.size() > 0){
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    builder.b(entry.getKey(), entry.getValue());
                }
            }
            InputStream responseInputStream = null;
            try {
                response = client.a(builder.b()).b();
                if (response.c() != HttpURLConnection.HTTP_OK || !response.d()) {
                    throw new EOFException();
                }

                responseInputStream = response.h().d();
                byte[] resultBuf = readStream(responseInputStream);
                responseInputStream.close();
                responseInputStream = null;
                suc = true;
                result = new String(resultBuf, "utf-8");
                break;
            } catch (EOFException eof) {
                Logger2.debug("NetUtil", "连接网络失败，正在重试 " + eof.getMessage());
            } catch (IOException ioe) {
                if (response != null && response.c() >= 500 && response.c() <= 599) {
                    throw new ConfigException("Service Unavailable", response.b("Retry-After"));
                }
                throw ioe;
            } finally {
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
     * Reads to the end in 8 KiB chunks. An empty stream gives an empty array, not null, and the
     * caller still owns and closes the stream.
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

    static class GzipRequestInterceptor implements u {
        @Override
        public ac intercept(u.a_2 chain) throws IOException {

            aa originalRequest = chain.a();
            // A request that already has a Content-Encoding is passed on unchanged, so a body is
            // never gzipped twice.
            if (originalRequest.d() == null || originalRequest.a("Content-Encoding") != null) {
                return chain.a(originalRequest);
            }

            aa compressedRequest = originalRequest.f()
                    .a("Content-Encoding", "gzip")
                    .a(originalRequest.b(), compressBody(originalRequest.d()))
                    .b();

            return chain.a(compressedRequest);
        }

        private ab compressBody(final ab body) {
            return new ab() {
                @Override
                public v contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    // -1 tells the caller the length is unknown, because the compressed size
                    // exists only after writing.
                    return -1; // We don't know the compressed length in advance!
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    // Closing finishes the gzip stream and writes its trailer. Without it the
                    // receiver gets a truncated body.
                    gzipSink.close();
                }
            };
        }
    }
}
