// Stand-in for the collector servers of trace uploads (version check, trace config, debug and encrypted event uploads), of log uploads (log files, real-time lines) and of the app's own event uploads (uxip); keeps what arrives, decoded.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CollectorServer {
    /** Keys the trace library encrypts with (XmTraceApi uploads, TraceConfig.signKey configs): AES/ECB, key = MD5(text) */
    static final String TRACE_UPLOAD_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    static final String TRACE_CONFIG_KEY = "xmtrace-config-sign-key";
    /** Key the log library XORs its uploads with (XorCipher.KEY) */
    static final String LOG_XOR_KEY = "xmlog-upload";

    private final HttpServer server;

    /** The trace config the app downloads: its version, the config id, and the ConfigDataModel JSON (automatic events for the
     *  main screen's search button, a search result row and a message dialog shown) */
    private final String configVersion = "1";
    private final int cid = 1;
    private final String configJson = "{\"version\":\"1\",\"platform\":\"android\",\"pathMap\":{},\"configs\":["
            + "{\"pageId\":\"1\",\"pageName\":\"main\",\"tracks\":[{\"metaId\":40001,\"name\":\"click\","
            + "\"viewId\":\"MainTabFragment-fra_main-search\",\"attrs\":[{\"name\":\"currPage\",\"expression\":\"special.currPage\"}]}]},"
            + "{\"pageId\":\"2\",\"pageName\":\"searchResult\",\"tracks\":[{\"metaId\":40002,\"name\":\"click\","
            + "\"viewId\":\"SearchResultFragment-fra_list_no_title-1-/FrameLayout[0]/FrameLayout[0]/RefreshLoadMoreListView[1]/FrameLayout[0]/ListView[*]\","
            + "\"attrs\":[{\"name\":\"currPage\",\"expression\":\"special.currPage\"},{\"name\":\"position\",\"expression\":\"special.position\"}]}]}],"
            + "\"dialogs\":[{\"pageId\":\"AlertDialog\",\"pageName\":\"messageDialog\",\"exposure\":{\"metaId\":40003,\"name\":\"dialogView\"}}]}";
    /** Events per batch the collector asks for ("pushSize") */
    private volatile int pushSize = 20;
    /** While true, event and log uploads are refused with 500 */
    private volatile boolean refusing;

    private final List<JsonObject> globals = new CopyOnWriteArrayList<>();
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();
    private final List<JsonObject> debugEvents = new CopyOnWriteArrayList<>();
    private final AtomicInteger refusedUploads = new AtomicInteger();
    private final List<JsonObject> logGlobals = new CopyOnWriteArrayList<>();
    private final List<String> logLines = new CopyOnWriteArrayList<>();
    private final List<String> syncLogLines = new CopyOnWriteArrayList<>();
    private final List<JsonObject> appEvents = new CopyOnWriteArrayList<>();

    public static CollectorServer start(int port) throws IOException {
        CollectorServer s = new CollectorServer(port);
        s.server.start();
        return s;
    }

    private CollectorServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "collector-server");
            t.setDaemon(true);
            return t;
        }));
        route("/xmtrace/version", this::traceVersion);
        route("/xmtrace/config", this::traceConfig);
        route("/xmtrace/tracks", this::traceTracks);
        route("/xmtrace/debug", this::traceDebug);
        route("/xmtrace/collector", this::traceCollector);
        route("/collector/xl/v2", this::logFiles);
        route("/collector/xls/v1", this::syncLog);
        route("/collector/uxip/v1", this::appEvents);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setPushSize(int pushSize) {
        this.pushSize = pushSize;
    }

    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /** The global line of each accepted upload (device, app, user) */
    public List<JsonObject> globals() {
        return globals;
    }

    /** Events of accepted uploads, decoded, in arrival order */
    public List<JsonObject> events() {
        return events;
    }

    /** Events of the debug upload (one plain JSON event a request) */
    public List<JsonObject> debugEvents() {
        return debugEvents;
    }

    /** The global fields of each accepted log upload (files and real-time lines) */
    public List<JsonObject> logGlobals() {
        return logGlobals;
    }

    /** Lines of the accepted log files, in arrival order */
    public List<String> logLines() {
        return logLines;
    }

    /** Real-time log lines, in arrival order */
    public List<String> syncLogLines() {
        return syncLogLines;
    }

    /** The app's own events (EventReporter uploads), decoded, in arrival order */
    public List<JsonObject> appEvents() {
        return appEvents;
    }

    public int refusedUploads() {
        return refusedUploads.get();
    }

    // ---- routes

    interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    private void route(String path, Handler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 400, "{\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
            } finally {
                exchange.close();
            }
        });
    }

    /** {version, deviceId, requests:[{type, version, bundle}]} -> {ret, msg, data:[{type:1, value, cid}]}: the app config version (type 1); no bundle (type 2) configs are held */
    private void traceVersion(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray data = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("requests")) {
            if (element.getAsJsonObject().get("type").getAsInt() == 1) {
                JsonObject info = new JsonObject();
                info.addProperty("type", 1);
                info.addProperty("value", configVersion);
                info.addProperty("cid", cid);
                data.add(info);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.addProperty("msg", "ok");
        reply.add("data", data);
        send(exchange, 200, reply.toString());
    }

    /** ?version=v -> the config, gzipped and encrypted with the config key; 404 for another version or a bundle */
    private void traceConfig(HttpExchange exchange) throws Exception {
        Map<String, String> query = query(exchange);
        if (query.containsKey("bundle") || !configVersion.equals(query.get("version"))) {
            send(exchange, 404, "");
            return;
        }
        send(exchange, 200, aes(Cipher.ENCRYPT_MODE, gzip(configJson.getBytes(StandardCharsets.UTF_8)), TRACE_CONFIG_KEY));
    }

    /** The config as plain JSON, for debug upload */
    private void traceTracks(HttpExchange exchange) throws IOException {
        send(exchange, 200, configJson);
    }

    private void traceDebug(HttpExchange exchange) throws IOException {
        debugEvents.add(JsonParser.parseString(new String(body(exchange), StandardCharsets.UTF_8)).getAsJsonObject());
        send(exchange, 200, "{}");
    }

    /**
     * gzip(encrypt(global JSON + "\n" + one event JSON a line)) -> {enable, configVersion, pushSize, cid} and the
     * switch header; 500 while refusing.
     */
    private void traceCollector(HttpExchange exchange) throws Exception {
        byte[] raw = body(exchange);
        if (refusing) {
            refusedUploads.incrementAndGet();
            send(exchange, 500, "");
            return;
        }
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            raw = gunzip(raw);
        }
        String[] lines = new String(aes(Cipher.DECRYPT_MODE, raw, TRACE_UPLOAD_KEY), StandardCharsets.UTF_8).split("\n");
        globals.add(JsonParser.parseString(lines[0]).getAsJsonObject());
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].isEmpty()) {
                events.add(JsonParser.parseString(lines[i]).getAsJsonObject());
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("enable", true);
        reply.addProperty("configVersion", configVersion);
        reply.addProperty("pushSize", pushSize);
        reply.addProperty("cid", cid);
        exchange.getResponseHeaders().add("x-a1-ubt-switch", "on");
        send(exchange, 200, reply.toString());
    }

    /**
     * Multipart: "file" parts (log files), the XOR'd global fields (the part named ""), "pending" -> the names
     * of the files kept, as "msg", so the app deletes them; 500 while refusing.
     */
    private void logFiles(HttpExchange exchange) throws IOException {
        Map<String, List<Part>> parts = multipart(exchange);
        if (refusing) {
            refusedUploads.incrementAndGet();
            send(exchange, 500, "");
            return;
        }
        for (Part global : parts.getOrDefault("", List.of())) {
            logGlobals.add(JsonParser.parseString(new String(xor(global.content), StandardCharsets.UTF_8)).getAsJsonObject());
        }
        StringBuilder kept = new StringBuilder();
        for (Part file : parts.getOrDefault("file", List.of())) {
            for (String line : new String(file.content, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) {
                    logLines.add(line);
                }
            }
            kept.append(kept.length() == 0 ? "" : ",").append(file.fileName);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("msg", kept.toString());
        reply.addProperty("nextDelay", 0);
        send(exchange, 200, reply.toString());
    }

    /**
     * Multipart part "log" = XOR(gzip(2-byte little-endian length of the global JSON, global JSON, the line)) ->
     * {nextDelay}; 500 while refusing.
     */
    private void syncLog(HttpExchange exchange) throws IOException {
        Map<String, List<Part>> parts = multipart(exchange);
        if (refusing) {
            refusedUploads.incrementAndGet();
            send(exchange, 500, "");
            return;
        }
        byte[] payload = gunzip(xor(parts.get("log").get(0).content));
        int globalLength = (payload[0] & 0xff) | (payload[1] & 0xff) << 8;
        if (globalLength > 0) {
            logGlobals.add(JsonParser.parseString(new String(payload, 2, globalLength, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        String line = new String(payload, 2 + globalLength, payload.length - 2 - globalLength, StandardCharsets.UTF_8);
        syncLogLines.add(line.endsWith("\n") ? line.substring(0, line.length() - 1) : line);
        send(exchange, 200, "{\"nextDelay\":0}");
    }

    /** {uxip_datas:[event, ...]} (plain JSON) -> {ret:0}; 500 while refusing */
    private void appEvents(HttpExchange exchange) throws IOException {
        byte[] raw = body(exchange);
        if (refusing) {
            refusedUploads.incrementAndGet();
            send(exchange, 500, "");
            return;
        }
        JsonObject request = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement event : request.getAsJsonArray("uxip_datas")) {
            appEvents.add(event.getAsJsonObject());
        }
        send(exchange, 200, "{\"ret\":0}");
    }

    // ---- helpers

    static byte[] xor(byte[] data) {
        byte[] key = LOG_XOR_KEY.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return data;
    }

    static final class Part {
        final String fileName;
        final byte[] content;

        Part(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    /** The parts of a multipart/form-data body by name, in order */
    static Map<String, List<Part>> multipart(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = body(exchange);
        Map<String, List<Part>> parts = new HashMap<>();
        // each part: "--boundary" CRLF headers CRLF CRLF content CRLF; the last "--boundary" is followed by "--"
        int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0) + boundary.length() + 2;
        while (pos + 2 <= body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
            int contentStart = indexOf(body, headersEnd, pos) + headersEnd.length;
            int contentEnd = indexOf(body, delimiter, contentStart);
            String headers = new String(body, pos + 2, contentStart - pos - 2, StandardCharsets.UTF_8);
            parts.computeIfAbsent(param(headers, "name"), k -> new ArrayList<>())
                    .add(new Part(param(headers, "filename"), Arrays.copyOfRange(body, contentStart, contentEnd)));
            pos = contentEnd + delimiter.length;
        }
        return parts;
    }

    /** A quoted parameter of the Content-Disposition header, or null */
    private static String param(String headers, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** Index of pattern in data from `from` on; -1 if absent */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    static byte[] aes(int mode, byte[] data, String key) throws Exception {
        byte[] rawKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(rawKey, "AES"));
        return cipher.doFinal(data);
    }
}
