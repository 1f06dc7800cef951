package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own backend, which can't be had: the JDK's HttpServer on 127.0.0.1 at a
 * free port, answering from a Store seeded from stubs/server/seed.json (path relative to the
 * project root, the working directory of tests and runs). Endpoints are a map path -> handler;
 * each group of endpoints registers its own (see Feeds, Config), later ones with route().
 * <p>
 * Use: {@code server = new BackendServer().start().routeHttpTraffic();} then, before the app's
 * classes read it, the app's default SharedPreferences get {@code hostName = "127.0.0.1"} and
 * {@code schema = "http"}; {@code server.stop()} at the end. Tests read what the app posted from
 * {@code server.store()}, inside {@code synchronized (server.store())}.
 */
public class BackendServer {
    public static final String SEED = "stubs/server/seed.json";

    /** Answers one request from the store. */
    public interface Handler {
        Reply handle(Req req, Store store) throws IOException;
    }

    /** A status and a body; a body of null sends none (304). */
    public static class Reply {
        public final int status;
        public final String body;
        public final String type;

        public Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public static Reply json(Object value) {
            return new Reply(200, Json.write(value), "application/json; charset=utf-8");
        }

        public static Reply status(int status) {
            return new Reply(status, null, null);
        }
    }

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Store store;
    private HttpServer server;

    public BackendServer() throws IOException {
        this(Paths.get(SEED));
    }

    public BackendServer(Path seed) throws IOException {
        store = new Store(seed);
        Feeds.register(this);
        Config.register(this);
        SpecialCards.register(this);
        Interests.register(this);
        Feedback.register(this);
        Search.register(this);
        Publishing.register(this);
        Accounts.register(this);
        Notifications.register(this);
        Comments.register(this);
    }

    /** Adds or replaces the handler of a path. */
    public BackendServer route(String path, Handler handler) {
        routes.put(path, handler);
        return this;
    }

    public Store store() {
        return store;
    }

    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        if (routed == this) routed = null;
        if (server != null) server.stop(0);
        server = null;
    }

    /** The server that routeHttpTraffic last pointed the JVM at, while it runs. */
    private static volatile BackendServer routed;
    /** Port of the last routed server: with none running, web requests go there and are refused. */
    private static volatile int routedPort = 1;

    /**
     * Sends web requests to the routed server as their proxy. Installed once and left in place,
     * because HTTP clients keep the selector they were built with (the app's clients are
     * process-wide), so a client built in one test still finds the next test's server.
     */
    private static final ProxySelector SELECTOR = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            BackendServer s = routed;
            int port = s == null ? routedPort : s.port();
            boolean web = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
            boolean direct = "127.0.0.1".equals(uri.getHost()) && uri.getPort() == port;
            if (!web || direct) return List.of(Proxy.NO_PROXY);
            return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException e) {
        }
    };

    /**
     * Routes the JVM's http and https traffic (OkHttp 2 and 3, HttpURLConnection: all ask the
     * default ProxySelector) to this server as its proxy, so the app keeps hostName "127.0.0.1"
     * with the default port: http://127.0.0.1/api/... arrives here with its path, and a request
     * for any other host arrives here too and is refused (404, no tunnel), so nothing leaves
     * 127.0.0.1. Requests naming this server's own port go direct. After stop(), web requests
     * are refused until another server is routed.
     */
    public BackendServer routeHttpTraffic() {
        routedPort = port();
        routed = this;
        ProxySelector.setDefault(SELECTOR);
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value of the app's hostName preference that points it here, e.g. "127.0.0.1:38211". */
    public String hostName() {
        return "127.0.0.1:" + port();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            Handler h = routes.get(req.path);
            String host = ex.getRequestURI().getHost();
            if (h == null || (host != null && !host.equals("127.0.0.1"))) {
                reply = new Reply(404, "{\"error\":\"no such path\"}", "application/json");
            } else {
                synchronized (store) {
                    reply = h.handle(req, store);
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, Json.write(Map.of("error", String.valueOf(e))), "application/json");
        }
        if (reply.body == null) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** Runs the server alone: java backend.BackendServer [seed file]; prints its port. */
    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(Paths.get(args.length > 0 ? args[0] : SEED)).start();
        System.out.println("backend on http://" + s.hostName());
    }
}
