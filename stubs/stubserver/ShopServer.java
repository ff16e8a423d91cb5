// Stub shop server: stands in for the shop's real HTTP servers (native API and web shell),
// which cannot be had. It runs on the loopback address only and keeps its state in memory.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The stub shop server: {@code /api/<cmd>} goes to {@link NativeApi}, {@code /uploads/<name>} serves
 * uploaded files back, {@code /img/<name>} answers a generated solid-colour PNG, and every other
 * path goes to the handlers registered with {@link #route(String, Handler)} (see {@link WebShellRoutes}).
 * Handlers run one at a time while holding the {@link Store}'s lock.
 */
public final class ShopServer {

    /** Prints one line per request when set (the command line sets it). */
    public static volatile boolean verbose;

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Store store;
    private final NativeApi api;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    /** Answers one request of a path registered with {@link #route(String, Handler)}. */
    @FunctionalInterface
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** A file sent in a multipart/form-data body. */
    public static final class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One parsed request: query and form fields (UTF-8) merged, uploaded files, the caller's token. */
    public static final class Request {
        public final String method;
        /** Decoded path, e.g. {@code /ui/goods/3}. */
        public final String path;
        /** Raw query string without '?', or "". */
        public final String query;
        public final Headers headers;
        private final Map<String, List<String>> params;
        private final Map<String, List<Upload>> files;

        Request(String method, String path, String query, Headers headers,
                Map<String, List<String>> params, Map<String, List<Upload>> files) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.params = params;
            this.files = files;
        }

        /** First value of a query or form field, or null. */
        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** Every value of a field (e.g. repeated {@code ids[]}); empty when absent. */
        public List<String> params(String name) {
            List<String> values = params.get(name);
            return values == null ? Collections.emptyList() : values;
        }

        /** Field names mapped to their first value, in the order sent. */
        public Map<String, String> paramMap() {
            Map<String, String> map = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                if (!e.getValue().isEmpty()) {
                    map.put(e.getKey(), e.getValue().get(0));
                }
            }
            return map;
        }

        /** The (first) uploaded file of a multipart field, or null. */
        public Upload file(String name) {
            List<Upload> list = files.get(name);
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        /** Every uploaded file of a field; empty when absent. */
        public List<Upload> files(String name) {
            List<Upload> list = files.get(name);
            return list == null ? Collections.emptyList() : list;
        }

        /** Uploaded files by field name, in the order sent. */
        public Map<String, List<Upload>> files() {
            return files;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** Value of a cookie sent with the request, or null. */
        public String cookie(String name) {
            List<String> lines = headers.get("Cookie");
            if (lines == null) {
                return null;
            }
            for (String line : lines) {
                for (String pair : line.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                        return pair.substring(eq + 1).trim();
                    }
                }
            }
            return null;
        }

        /**
         * The caller's session token: the {@code Authorization} header (with or without "Bearer "),
         * else the cookie {@code token}, else the field {@code access_token}; null when none.
         */
        public String token() {
            String auth = header("Authorization");
            if (auth != null && !auth.trim().isEmpty()) {
                auth = auth.trim();
                return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : auth;
            }
            String cookie = cookie("token");
            if (cookie != null && !cookie.isEmpty()) {
                return cookie;
            }
            return param("access_token");
        }
    }

    /** What a handler answers: status, content type, body and extra headers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        /** The value as JSON (a Gson JsonElement or any object Gson can write). */
        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8",
                    GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply redirect(String location) {
            return new Reply(302, "text/plain; charset=utf-8", new byte[0]).header("Location", location);
        }

        public static Reply notFound() {
            return text(404, "未找到");
        }

        /** Adds a response header (e.g. Set-Cookie); returns this. */
        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private ShopServer(HttpServer http) {
        this.http = http;
        this.store = new Store(baseUrlOf(http.getAddress().getPort()));
        this.api = new NativeApi(this);
        route("/api/", api::serve);
        route("/uploads/", this::serveUpload);
        route("/img/", this::serveImage);
        WebShellRoutes.register(this);
    }

    /** A small HTML page: the title as the page's title and heading, then body (HTML). */
    static Reply html(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head>"
                + "<body><h3>" + escape(title) + "</h3>" + body + "</body></html>");
    }

    /** Text for HTML, attribute values too. */
    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port (see {@link #port()}). */
    public static ShopServer start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true"); // the /img/ placeholders need no display
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ShopServer server = new ShopServer(http);
        http.createContext("/", server::dispatch);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-shop-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** {@code http://127.0.0.1:PORT}, no trailing slash. */
    public String baseUrl() {
        return baseUrlOf(port());
    }

    public Store store() {
        return store;
    }

    public NativeApi api() {
        return api;
    }

    /**
     * Registers a handler for every path that starts with the prefix ("/" takes whatever nothing
     * else takes). The longest matching prefix wins; a later registration of a prefix replaces the earlier.
     */
    public void route(String pathPrefix, Handler handler) {
        routes.put(pathPrefix, handler);
    }

    private static String baseUrlOf(int port) {
        return "http://127.0.0.1:" + port;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = parse(exchange);
            Handler handler = null;
            int best = -1;
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (request.path.startsWith(e.getKey()) && e.getKey().length() > best) {
                    best = e.getKey().length();
                    handler = e.getValue();
                }
            }
            if (handler == null) {
                reply = Reply.notFound();
            } else {
                synchronized (store) {
                    reply = handler.handle(request);
                }
            }
            if (verbose) {
                System.out.println(request.method + " " + exchange.getRequestURI() + " -> "
                        + (reply == null ? 404 : reply.status));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "服务器错误: " + e);
        }
        if (reply == null) {
            reply = Reply.notFound();
        }
        try (OutputStream out = exchange.getResponseBody()) {
            Headers headers = exchange.getResponseHeaders();
            headers.set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                headers.add(h.getKey(), h.getValue());
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head) {
                out.write(reply.body);
            }
        }
    }

    private Reply serveUpload(Request request) {
        String name = request.path.substring("/uploads/".length());
        byte[] bytes = store.upload(name);
        if (bytes == null) {
            return Reply.notFound();
        }
        return new Reply(200, contentTypeOf(name), bytes);
    }

    /** A solid-colour PNG for any /img/ path (the colour follows the name); w and h set the size. */
    private Reply serveImage(Request request) throws IOException {
        int w = clamp(request.param("w"), 120);
        int h = clamp(request.param("h"), w);
        String key = request.path + "@" + w + "x" + h;
        byte[] png = images.get(key);
        if (png == null) {
            // Mid-tone hues, so that both black and white text stay readable on them.
            float hue = (request.path.hashCode() & 0xffff) / 65536f;
            int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            images.put(key, png);
        }
        return new Reply(200, "image/png", png);
    }

    private static int clamp(String value, int def) {
        try {
            return value == null ? def : Math.max(1, Math.min(1024, Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String contentTypeOf(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    // ---- request parsing ----

    private static Request parse(HttpExchange exchange) throws IOException {
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String query = rawQuery == null ? "" : rawQuery;
        Map<String, List<String>> params = new LinkedHashMap<>();
        Map<String, List<Upload>> files = new LinkedHashMap<>();
        parseUrlEncoded(query, params);

        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && body.length > 0) {
            String lower = contentType.toLowerCase(Locale.ROOT);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), params);
            } else if (lower.startsWith("multipart/form-data")) {
                parseMultipart(body, boundaryOf(contentType), params, files);
            }
        }
        String path = exchange.getRequestURI().getPath();
        return new Request(exchange.getRequestMethod(), path == null ? "/" : path, query,
                exchange.getRequestHeaders(), params, files);
    }

    private static void parseUrlEncoded(String text, Map<String, List<String>> params) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.regionMatches(true, 0, "boundary=", 0, 9)) {
                String b = part.substring(9);
                if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return null;
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, List<String>> params,
                                       Map<String, List<Upload>> files) {
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineBreak(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            // the CRLF before the delimiter belongs to it
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(Arrays.copyOfRange(body, start, Math.max(start, end)), params, files);
            pos = next;
        }
    }

    private static void readPart(byte[] part, Map<String, List<String>> params,
                                 Map<String, List<Upload>> files) {
        byte[] crlf2 = {'\r', '\n', '\r', '\n'};
        int headerEnd = indexOf(part, crlf2, 0);
        int bodyStart = headerEnd + 4;
        if (headerEnd < 0) {
            headerEnd = indexOf(part, new byte[] {'\n', '\n'}, 0);
            bodyStart = headerEnd + 2;
            if (headerEnd < 0) {
                return;
            }
        }
        String headerText = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String type = "application/octet-stream";
        for (String line : headerText.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-disposition")) {
                name = dispositionValue(value, "name");
                fileName = dispositionValue(value, "filename");
            } else if (key.equals("content-type")) {
                type = value;
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = Arrays.copyOfRange(part, Math.min(bodyStart, part.length), part.length);
        if (fileName != null) {
            files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Upload(fileName, type, data));
        } else {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String dispositionValue(String disposition, String key) {
        for (String item : disposition.split(";")) {
            item = item.trim();
            int eq = item.indexOf('=');
            if (eq > 0 && item.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = item.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLineBreak(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** {@code --port N} (default 8080): starts the server and prints its address. */
    public static void main(String[] args) throws IOException {
        int port = 8080;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i]) && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            }
        }
        verbose = true;
        ShopServer server = start(port);
        System.out.println("Stub shop server: " + server.baseUrl() + "/");
    }
}
