/*
 * Stand-in for the app's own server, which cannot be had: a small in-memory server on the JDK's
 * com.sun.net.httpserver that answers every endpoint of net.cyneza.common.model.Api, written from
 * the app's calls. Every answer is the envelope {"code":0,"msg":"...","data":...}; failures carry
 * code 1 (an error the app only logs), 2 (a message the app shows) or 3 (session missing or stale on
 * a /security/ path, which the app treats as signed out).
 */
package net.cyneza.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Start it with {@link #start(int)} (tests; {@link #stop()} ends it, and a new start begins with fresh
 * state) or with main [port] [projectRoot] (the port defaults to the one of base_url, else 18080).
 * Keys come from src/main/res/values/config.xml and the catalogue from stubs/server/catalog.json,
 * both relative to the project root: the working directory, or the system property server.root.
 * <p>
 * Besides the API paths it serves:
 * <ul>
 * <li>GET /img/NAME.png: a solid placeholder picture (colour from the name, grey for names ending -off)</li>
 * <li>GET /page/...: a tiny HTML page for each web URL handed out (a ware page adds to the cart)</li>
 * <li>GET /download/app.apk: the update download</li>
 * <li>GET /avatar/USERID/N.png: the user's uploaded avatar</li>
 * <li>GET /cart/add?wareId=W[&amp;count=N]&amp;httpparams001=P: adds a ware to the cart as its web page
 * does; P is the page's client params from getClientParams (AES with aes_key_web); userId=U instead of
 * P also works. Answers the envelope with the cart order.</li>
 * <li>GET /message/read?userId=U: marks the user's messages read, as the message-center page does</li>
 * </ul>
 */
public class Server {
    static final int DEFAULT_PORT = 18080;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Settings settings;
    final File root;
    String base;
    final Accounts accounts;
    final Shop shop;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    boolean verbose;

    /** A failure answered in the envelope. */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One API path. */
    interface Route {
        Object handle(Req req) throws Fail;
    }

    /** An uploaded file. */
    static final class Part {
        String type;
        byte[] data;
    }

    /** A parsed request: query, form or multipart parameters and files; user is set on /security/ paths. */
    static final class Req {
        String path;
        Headers headers;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        Accounts.User user;

        String p(String name) {
            return params.get(name);
        }

        String need(String name) throws Fail {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) throw new Fail(1, "missing parameter " + name);
            return v.trim();
        }

        int num(String name, int def) throws Fail {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(1, "bad number " + name + "=" + v);
            }
        }
    }

    private Server(File root) {
        this.root = root;
        settings = new Settings(root);
        if (!settings.complete()) {
            System.err.println("[server] keys missing in " + new File(root, Settings.CONFIG)
                    + ": /security/ paths will fail");
        }
        accounts = new Accounts(this);
        shop = new Shop(this);
    }

    /**
     * Starts a server with fresh state on 127.0.0.1:port (0 picks a free port) and returns it.
     */
    public static Server start(int port) throws IOException {
        Server s = new Server(new File(System.getProperty("server.root", ".")));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
        s.shop.load(new File(s.root, "stubs/server/catalog.json"));
        s.accounts.seed(s.shop.catalog());
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::exchange);
        s.http.start();
        return s;
    }

    /**
     * Stops at once and frees the port.
     */
    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** The base URL it serves, e.g. http://127.0.0.1:18080. */
    public String baseUrl() {
        return base;
    }

    /** The last verification code sent to the phone (printed to the console as the SMS), or null. */
    public synchronized String lastCode(String phone) {
        return accounts.lastCode(phone);
    }

    /** Creates an account (phone, plain password) and signs it in: returns {accessId, accessToken}. */
    public synchronized String[] createUser(String phone, String password) {
        return accounts.create(phone, password);
    }

    /**
     * The catalogue as served (its own paths already absolute), for a test to change before the app
     * asks, e.g. navigation.play.isUseWeb = 1 or upgrade.method = 2.
     */
    public JsonObject catalog() {
        return shop.catalog();
    }

    /** Adds a ware to the user's cart as its web page would; returns the cart order id. */
    public synchronized String addToCart(String userId, String wareId, int count) {
        try {
            return shop.add(accounts.user(userId), wareId, count).id;
        } catch (Fail f) {
            throw new IllegalArgumentException(f.getMessage());
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) System.setProperty("server.root", args[1]);
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : new Settings(new File(System.getProperty("server.root", "."))).port(DEFAULT_PORT);
        Server s = start(port);
        s.verbose = true;
        System.out.println("[server] serving " + s.base + " (Ctrl+C stops)");
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Req req = parse(ex);
            if (verbose) System.out.println("[server] " + ex.getRequestMethod() + " " + req.path + " " + req.params.keySet());
            Route route = routes.get(req.path);
            if (route != null) {
                send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(answer(route, req)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = null;
            String type = "text/html; charset=UTF-8";
            if (req.path.startsWith("/img/") && req.path.endsWith(".png")) {
                body = image(req.path.substring(5, req.path.length() - 4));
                type = "image/png";
            } else if (req.path.startsWith("/page/")) {
                String html;
                synchronized (this) {
                    html = shop.page(req);
                }
                if (html != null) body = html.getBytes(StandardCharsets.UTF_8);
            } else if (req.path.equals("/download/app.apk")) {
                body = new byte[256 * 1024];
                for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31 + 7);
                type = "application/vnd.android.package-archive";
            } else if (req.path.startsWith("/avatar/")) {
                Part p;
                synchronized (this) {
                    p = accounts.avatar(req.path);
                }
                if (p != null) {
                    body = p.data;
                    type = p.type;
                }
            }
            if (body == null) send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + req.path).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, type, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized Map<String, Object> answer(Route route, Req req) {
        Map<String, Object> env = new LinkedHashMap<>();
        try {
            if (req.path.contains("/security/")) req.user = accounts.session(req);
            Object data = route.handle(req);
            env.put("code", 0);
            env.put("msg", "success");
            env.put("data", data);
        } catch (Fail f) {
            env.put("code", f.code);
            env.put("msg", f.getMessage());
            env.put("data", null);
            if (verbose) System.out.println("[server]   -> " + f.code + " " + f.getMessage());
        }
        return env;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.path = ex.getRequestURI().getPath();
        req.headers = ex.getRequestHeaders();
        form(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = req.headers.getFirst("Content-Type");
        if (body.length == 0 || type == null) return req;
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void form(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /**
     * Text parts become parameters, parts with a filename become files.
     */
    private static void multipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the CRLF
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name");
            if (name != null) {
                if (attr(head, "filename") != null) {
                    Part p = new Part();
                    p.data = data;
                    p.type = "image/png";
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) p.type = line.substring(13).trim();
                    }
                    req.files.put(name, p);
                } else {
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int s = i + name.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * A solid PNG: banners 720x300, splash and guide pages 360x640, others 96x96; the hue comes from
     * the name, names ending -off (unselected tab icons) are grey.
     */
    private synchronized byte[] image(String name) throws IOException {
        byte[] png = images.get(name);
        if (png != null) return png;
        int w = 96, h = 96;
        if (name.startsWith("banner")) {
            w = 720;
            h = 300;
        } else if (name.startsWith("splash") || name.startsWith("guide")) {
            w = 360;
            h = 640;
        }
        int rgb = name.endsWith("-off") ? 0x9e9e9e : hsv((name.hashCode() & 0x7fffffff) % 360, 0.6, 0.85);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        for (int y = 0; y < h; y++) z.write(row);
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        png = out.toByteArray();
        images.put(name, png);
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    private static int hsv(int hue, double s, double v) {
        double c = v * s, x = c * (1 - Math.abs((hue / 60.0) % 2 - 1)), m = v - c;
        double[] rgb = hue < 60 ? new double[]{c, x, 0} : hue < 120 ? new double[]{x, c, 0}
                : hue < 180 ? new double[]{0, c, x} : hue < 240 ? new double[]{0, x, c}
                : hue < 300 ? new double[]{x, 0, c} : new double[]{c, 0, x};
        return ((int) ((rgb[0] + m) * 255) << 16) | ((int) ((rgb[1] + m) * 255) << 8) | (int) ((rgb[2] + m) * 255);
    }
}
