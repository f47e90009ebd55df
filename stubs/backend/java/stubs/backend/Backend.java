// Stand-in for the app's backend: the city-services HTTP API on the hosts that RemoteApiClient, PublicRequest and
// Variable name. A small in-process server on 127.0.0.1; the app reaches it through the system property backend.url.
// Accounts, tokens and what users store live in memory (Store); lists come from the data files in resources/backend/.
// Its RSA key pair is made at start; the app encrypts passwords with the public key given in backend.rsa.key.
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
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.Cipher;

public final class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public volatile Store store;
    private final HttpServer server;
    private final KeyPair keys;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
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

    /** The public key the app encrypts with (the value for backend.rsa.key): Base64 of its X.509 encoding. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** The text of an RSAUtil ciphertext (Base64, line breaks allowed, PKCS#1 v1.5); null when it is not one. */
    String decrypt(String cipherText) {
        if (cipherText == null) return null;
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(c.doFinal(Base64.getMimeDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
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
        if ("HEAD".equals(ex.getRequestMethod())) {
            // the length a GET would send (downloaders ask for it), without the body
            ex.getResponseHeaders().set("Content-Length", String.valueOf(out.length));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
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
