/*
 * Stand-in for the resource SDK's config server (the remote delivery service DeliveryClient talks to): a small HTTP
 * server on loopback (JDK com.sun.net.httpserver, port 0) that computes every answer from a folder of resource files.
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves {@code <root>/<resId>/<version>/<file>} (the first file of a version folder, by name) with an optional
 * sidecar {@code <root>/<resId>/<version>.properties} holding {@code taskId}, {@code priority}, {@code fileExtra}.
 * Routes (under {@link #getBaseUrl()}):
 * <ul>
 * <li>POST /config: body {"version":held set version or -1, "params":{...}, ...}; 304 when the version is current,
 * else {"code":0,"version":set version,"sessionKey":...,"items":[config of each resource's latest version]}.</li>
 * <li>GET /config/version?id=&amp;version=: {"code":0,"item":config} or 404.</li>
 * <li>GET /config/task?taskId=: {"code":0,"items":[latest config of each resource under that task]}.</li>
 * <li>GET /files/&lt;resId&gt;/&lt;version&gt;/&lt;file&gt;: the file.</li>
 * <li>POST /qrcode: body {"content":...}; {"code":0,"message":"ok"} for non-empty content, else code 1.</li>
 * </ul>
 * The set version starts at 1 and grows by one whenever the folder's content (files, versions, sidecars, deletions)
 * differs from the previous look.
 */
public final class ConfigServer implements Closeable {
    private final File root;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final String sessionKey = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private volatile Map<String, String> lastParams = Collections.emptyMap();
    private volatile JSONObject lastConfigRequest;
    private String lastDigest;
    private long setVersion;

    private ConfigServer(File root) throws IOException {
        this.root = root;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        String host = loopback.getHostAddress();
        if (loopback instanceof Inet6Address) {
            host = "[" + host + "]";
        }
        baseUrl = "http://" + host + ":" + server.getAddress().getPort();
        server.start();
    }

    /** Starts a server over root (made when missing) on a free loopback port. */
    public static ConfigServer start(File root) throws IOException {
        root.mkdirs();
        return new ConfigServer(root);
    }

    /** Stops the server at once. */
    @Override
    public synchronized void close() {
        if (executor.isShutdown()) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** The URL to give as the params' base URL, e.g. http://127.0.0.1:PORT (no trailing slash). */
    public String getBaseUrl() {
        return baseUrl;
    }

    public File getRoot() {
        return root;
    }

    /** The session key every config answer carries. */
    public String getSessionKey() {
        return sessionKey;
    }

    /** The custom params of the last POST /config (empty before one). */
    public Map<String, String> getLastParams() {
        return lastParams;
    }

    /** The whole body of the last POST /config, null before one. */
    public JSONObject getLastConfigRequest() {
        return lastConfigRequest;
    }

    /** How many requests reached a route ("/config", "/config/version", "/config/task", "/files", "/qrcode"). */
    public int getRequestCount(String route) {
        AtomicInteger n = counts.get(route);
        return n == null ? 0 : n.get();
    }

    /** The set version for the folder as it is now. */
    public synchronized long getSetVersion() throws IOException {
        StringBuilder all = new StringBuilder();
        for (File res : sorted(root)) {
            if (!res.isDirectory()) {
                continue;
            }
            for (File entry : sorted(res)) {
                if (entry.isDirectory()) {
                    for (File f : sorted(entry)) {
                        all.append(res.getName()).append('/').append(entry.getName()).append('/').append(f.getName())
                                .append('=').append(md5(f)).append('\n');
                    }
                } else {
                    all.append(res.getName()).append('/').append(entry.getName()).append('=').append(md5(entry)).append('\n');
                }
            }
        }
        String digest = md5(all.toString().getBytes(StandardCharsets.UTF_8));
        if (!digest.equals(lastDigest)) {
            lastDigest = digest;
            setVersion++;
        }
        return setVersion;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String route = path.startsWith("/files/") ? "/files" : path;
            counts.computeIfAbsent(route, k -> new AtomicInteger()).incrementAndGet();
            switch (route) {
                case "/config":
                    handleConfig(ex);
                    break;
                case "/config/version": {
                    JSONObject item = config(query.get("id"), parseLong(query.get("version")));
                    if (item == null) {
                        send(ex, HttpURLConnection.HTTP_NOT_FOUND, new JSONObject().put("code", 404).put("message", "no such version"));
                    } else {
                        send(ex, HttpURLConnection.HTTP_OK, new JSONObject().put("code", 0).put("item", item));
                    }
                    break;
                }
                case "/config/task":
                    handleTask(ex, parseLong(query.get("taskId")));
                    break;
                case "/files":
                    handleFile(ex, path.substring("/files/".length()));
                    break;
                case "/qrcode": {
                    JSONObject body = readJson(ex);
                    boolean ok = body.optString("content", "").length() > 0;
                    send(ex, HttpURLConnection.HTTP_OK, new JSONObject().put("code", ok ? 0 : 1).put("message", ok ? "ok" : "empty content"));
                    break;
                }
                default:
                    send(ex, HttpURLConnection.HTTP_NOT_FOUND, new JSONObject().put("code", 404).put("message", "no route " + path));
            }
        } catch (JSONException | RuntimeException e) {
            sendBytes(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void handleConfig(HttpExchange ex) throws IOException, JSONException {
        JSONObject body = readJson(ex);
        lastConfigRequest = body;
        Map<String, String> params = new HashMap<>();
        JSONObject p = body.optJSONObject("params");
        if (p != null) {
            for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                String k = it.next();
                params.put(k, p.optString(k));
            }
        }
        lastParams = Collections.unmodifiableMap(params);
        long current = getSetVersion();
        if (body.optLong("version", -1) == current) {
            ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_MODIFIED, -1);
            return;
        }
        send(ex, HttpURLConnection.HTTP_OK, new JSONObject().put("code", 0).put("version", current).put("sessionKey", sessionKey)
                .put("items", latest(null)));
    }

    private void handleTask(HttpExchange ex, long taskId) throws IOException, JSONException {
        send(ex, HttpURLConnection.HTTP_OK, new JSONObject().put("code", 0).put("taskId", taskId).put("items", latest(taskId)));
    }

    /** The config of each resource's newest version that has a file and, when taskId is given, that task id. */
    private JSONArray latest(Long taskId) throws IOException, JSONException {
        JSONArray items = new JSONArray();
        for (File res : sorted(root)) {
            List<Long> versions = versions(res);
            for (int i = versions.size() - 1; i >= 0; i--) {
                JSONObject item = config(res.getName(), versions.get(i));
                if (item != null && (taskId == null || item.getLong("taskId") == taskId)) {
                    items.put(item);
                    break;
                }
            }
        }
        return items;
    }

    private void handleFile(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/");
        File f = parts.length == 3 ? new File(root, decode(parts[0]) + "/" + decode(parts[1]) + "/" + decode(parts[2])) : null;
        if (f == null || !f.isFile()) {
            sendBytes(ex, HttpURLConnection.HTTP_NOT_FOUND, new byte[0]);
            return;
        }
        sendBytes(ex, HttpURLConnection.HTTP_OK, Files.readAllBytes(f.toPath()));
    }

    /** The config JSON of one resource version, null when that version has no file. */
    private JSONObject config(String resId, long version) throws IOException, JSONException {
        if (resId == null || resId.isEmpty()) {
            return null;
        }
        File dir = new File(root, resId + "/" + version);
        File file = null;
        for (File f : sorted(dir)) {
            if (f.isFile()) {
                file = f;
                break;
            }
        }
        if (file == null) {
            return null;
        }
        Properties side = new Properties();
        File sidecar = new File(root, resId + "/" + version + ".properties");
        if (sidecar.isFile()) {
            try (InputStream in = new FileInputStream(sidecar)) {
                side.load(in);
            }
        }
        String url = baseUrl + "/files/" + encode(resId) + "/" + version + "/" + encode(file.getName());
        return new JSONObject()
                .put("id", resId)
                .put("version", version)
                .put("url", url)
                .put("md5", md5(file))
                .put("size", file.length())
                .put("priority", parseLong(side.getProperty("priority", "0").trim()))
                .put("taskId", parseLong(side.getProperty("taskId", "0").trim()))
                .put("fileExtra", side.getProperty("fileExtra", ""));
    }

    /** Numeric version folders of a resource folder, ascending. */
    private static List<Long> versions(File res) {
        List<Long> out = new ArrayList<>();
        for (File v : sorted(res)) {
            if (v.isDirectory() && v.getName().matches("\\d+")) {
                out.add(Long.parseLong(v.getName()));
            }
        }
        Collections.sort(out);
        return out;
    }

    private static List<File> sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return Collections.emptyList();
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static JSONObject readJson(HttpExchange ex) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        String s = out.toString("UTF-8").trim();
        return s.isEmpty() ? new JSONObject() : new JSONObject(s);
    }

    private static void send(HttpExchange ex, int code, JSONObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(ex, code, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return out;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? -1 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(File f) throws IOException {
        return md5(Files.readAllBytes(f.toPath()));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
