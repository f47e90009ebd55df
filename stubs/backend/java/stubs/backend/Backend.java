// Stand-in for the app's backend: the city-services HTTP API on the hosts that RemoteApiClient, PublicRequest and
// Variable name. A small in-process server on 127.0.0.1; the app reaches it through the system property backend.url.
// Accounts, tokens and what users store live in memory (Store); lists come from the data files in resources/backend/.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public volatile Store store;
    private final HttpServer server;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        reset();
    }

    /** Starts over: a new Store with only the data files' seeds, and the endpoints installed on it. */
    public synchronized void reset() {
        store = new Store();
        routes.clear();
        prefixes.clear();
        AccountApi.install(this);
        HomeApi.install(this);
        NewsApi.install(this);
        UserApi.install(this);
        ServiceApi.install(this);
    }

    /** Starts the backend on a free port of 127.0.0.1. */
    public static Backend start() throws IOException {
        return start(0);
    }

    public static Backend start(int port) throws IOException {
        Backend b = new Backend(port);
        b.server.start();
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers requests to this exact path, whatever the host and method. */
    void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** Answers requests to paths that start with this prefix (path parameters such as /listappresources/1). */
    void prefix(String path, Handler h) {
        prefixes.put(path, h);
    }

    /** A data file of resources/backend/, parsed. */
    static JsonElement data(String name) {
        try (InputStreamReader in = new InputStreamReader(
                Backend.class.getResourceAsStream("/backend/" + name + ".json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Handler find(String path) {
        Handler h = routes.get(path);
        if (h != null) return h;
        String best = null;
        for (String p : prefixes.keySet()) {
            if (path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        }
        return best == null ? null : prefixes.get(best);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            Req req = new Req(ex, store);
            Handler h = find(req.path);
            if (h == null) {
                status = 404;
                body = Reply.fail(404, "no such endpoint: " + req.path);
            } else {
                body = h.handle(req);
                if (body instanceof Reply.Status) {
                    status = ((Reply.Status) body).status;
                    body = ((Reply.Status) body).body;
                }
            }
        } catch (Exception e) {
            status = 500;
            body = Reply.fail(500, String.valueOf(e));
        }
        byte[] out = (body instanceof byte[]) ? (byte[]) body
                : (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "image/png"
                : body instanceof String && ((String) body).startsWith("<") ? "text/html; charset=utf-8"
                : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** One endpoint: returns what the reply's body is (a Map/List/bean as JSON, a String as is, byte[] as an image), or a Reply.Status. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }
}
