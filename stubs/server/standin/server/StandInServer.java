// Stand-in for the app's backend (the JSON API, the legacy v1 API, the WebSync realtime link and
// the media host), listening on 127.0.0.1 only. Run alone: StandInServer [port] [data.json].
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    /** Where data.json and media/ are looked up when no file is given: this folder in the project. */
    static final File HOME = new File(System.getProperty("bc.server.home", "stubs/server"));

    private final HttpServer http;
    private final File dataFile;
    final Media media;
    final Realtime realtime;
    private final List<Route> routes = new ArrayList<>();
    private final ReentrantLock lock = new ReentrantLock();
    Store store;
    private static StandInServer shared;

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.open = open;
            this.handler = handler;
        }
    }

    /** One request: method, path without the leading slash, path groups, query, JSON body, caller. */
    static class Call {
        String method;
        String path;
        Matcher groups;
        Map<String, String> query = new LinkedHashMap<>();
        byte[] raw;
        JsonNode body;
        Store.Session session;
        ObjectNode member;
        HttpExchange exchange;

        int group(int i) {
            return Integer.parseInt(groups.group(i));
        }

        String q(String key) {
            return query.getOrDefault(key, "");
        }

        int qInt(String key, int def) {
            try {
                return Integer.parseInt(q(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double qDouble(String key, double def) {
            try {
                return Double.parseDouble(q(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** An answer: the app's envelope, or a plain HTTP status, page or file. */
    static class Reply {
        int http = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;

        static Reply envelope(int status, String statusText, JsonNode results) {
            ObjectNode o = Store.JSON.createObjectNode();
            o.put("status", status);
            o.put("statusText", statusText);
            o.set("results", results != null ? results : Store.JSON.createObjectNode());
            return json(200, o);
        }

        static Reply ok(JsonNode results) {
            return envelope(1, "OK", results);
        }

        static Reply fail(int status, String statusText) {
            return envelope(status, statusText, null);
        }

        static Reply json(int http, JsonNode node) {
            Reply r = new Reply();
            r.http = http;
            r.bytes = node.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        /** HTTP 400 in the {message, details[]} form the client shows. */
        static Reply badRequest(String message, String... details) {
            ObjectNode o = Store.JSON.createObjectNode();
            o.put("message", message);
            for (String d : details) o.withArray("details").add(d);
            return json(400, o);
        }

        static Reply http(int code, String message) {
            ObjectNode o = Store.JSON.createObjectNode();
            o.put("message", message);
            return json(code, o);
        }

        static Reply bytes(String type, byte[] bytes) {
            Reply r = new Reply();
            r.type = type;
            r.bytes = bytes;
            return r;
        }
    }

    private StandInServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        this.store = load();
        this.media = new Media(new File(HOME, "media"));
        this.realtime = new Realtime(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        Api.register(this);
        realtime.register();
        media.register(this);
    }

    private Store load() throws IOException {
        try (InputStream in = dataFile != null ? new FileInputStream(dataFile) : openData()) {
            return new Store(in);
        }
    }

    private static InputStream openData() throws IOException {
        File f = new File(HOME, "data.json");
        if (f.exists()) return new FileInputStream(f);
        InputStream in = StandInServer.class.getResourceAsStream("/data.json");
        if (in == null) throw new IOException("data.json not found in " + HOME.getAbsolutePath());
        return in;
    }

    /** Starts a server on 127.0.0.1 (port 0 takes a free port) with the content of data.json. */
    public static StandInServer start(int port) throws IOException {
        return start(port, null);
    }

    /**
     * One server for the whole JVM (tests and the start launcher): on the port of bc.server when
     * that is set, else on a free port, and then bc.server is set to it.
     */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            String setting = System.getProperty("bc.server", "");
            Matcher m = Pattern.compile("^http://127\\.0\\.0\\.1:(\\d+)/?$").matcher(setting);
            shared = start(m.matches() ? Integer.parseInt(m.group(1)) : 0);
            System.setProperty("bc.server", shared.baseUrl());
        }
        return shared;
    }

    public static StandInServer start(int port, File dataFile) throws IOException {
        StandInServer s = new StandInServer(port, dataFile);
        s.http.start();
        return s;
    }

    /** The base URL the app's bc.server setting takes, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        realtime.close();
        http.stop(0);
    }

    /** Drops everything the calls changed and loads data.json again (between tests). */
    public void reset() throws IOException {
        takeLock();
        try {
            realtime.close();
            store = load();
        } finally {
            releaseLock();
        }
    }

    /** Calls run one at a time against the store; a long poll lets go while it waits. */
    void takeLock() {
        lock.lock();
    }

    void releaseLock() {
        lock.unlock();
    }

    public Realtime realtime() {
        return realtime;
    }

    void route(String method, String path, boolean open, Handler handler) {
        routes.add(new Route(method, path, open, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.http(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        byte[] bytes = reply.bytes != null ? reply.bytes : new byte[0];
        ex.sendResponseHeaders(reply.http, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        Call call = new Call();
        call.exchange = ex;
        call.method = ex.getRequestMethod();
        // The client builds some paths with a leading slash after the base ("//account"), which
        // java.net.URI reads as a host: the path is taken from the request's text.
        String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/");
        call.path = URLDecoder.decode(path.startsWith("/") ? path.substring(1) : path, StandardCharsets.UTF_8);
        parseQuery(ex.getRequestURI().getRawQuery(), call.query);
        // The legacy base (<server>v1/) serves the same API.
        if (call.path.startsWith("v1/")) call.path = call.path.substring(3);
        try (InputStream in = ex.getRequestBody()) {
            call.raw = in.readAllBytes();
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        boolean jsonText = call.raw.length > 0 && (call.raw[0] == '{' || call.raw[0] == '[');
        if (call.raw.length > 0 && !jsonText && contentType != null && contentType.contains("x-www-form-urlencoded")) {
            parseQuery(new String(call.raw, StandardCharsets.UTF_8), call.query);
        } else if (jsonText || (call.raw.length > 0 && (contentType == null || contentType.contains("json")))) {
            try {
                call.body = Store.JSON.readTree(new ByteArrayInputStream(call.raw));
            } catch (IOException e) {
                return Reply.badRequest("Malformed JSON body", e.getMessage());
            }
        }
        if (call.body == null) call.body = Store.JSON.createObjectNode();
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.path.matcher(call.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method.equals(call.method)) continue;
            call.groups = m;
            takeLock();
            try {
                if (!r.open) {
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    String jwt = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
                    call.session = store.session(jwt);
                    if (call.session == null) return Reply.http(401, "Unauthorized");
                    call.member = store.member(call.session.memberId);
                    call.member.put("onlineTime", System.currentTimeMillis());
                }
                return r.handler.handle(call);
            } finally {
                releaseLock();
            }
        }
        return pathKnown ? Reply.http(405, "Method not allowed") : Reply.http(404, "Not found: " + call.path);
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
        File data = args.length > 1 ? new File(args[1]) : null;
        StandInServer s = start(port, data);
        System.out.println("Stand-in server on " + s.baseUrl() + " (run the app with -Dbc.server=" + s.baseUrl() + ")");
    }
}
