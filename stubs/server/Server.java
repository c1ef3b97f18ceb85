// Stand-in for the app's backend server (in-memory, on localhost), not the real one: the JSON line stream and the HTTP side.
package server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * One TCP connection per client carrying one JSON object per line (requests, replies, pushes), and
 * an HTTP server for uploads, files and a few pages. Both listen on localhost only.
 */
public class Server {
    static final ObjectMapper JSON = new ObjectMapper();

    final Store store;
    private final ServerSocket socket;
    private final HttpServer http;
    private final ExecutorService httpThreads = Executors.newCachedThreadPool(daemon());
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();

    private Server(int streamPort, int httpPort) throws IOException {
        try (InputStream in = Server.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("server/seed.json is not on the class path");
            store = new Store(new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true).readTree(in));
        }
        InetAddress host = InetAddress.getByName("localhost");
        socket = new ServerSocket(streamPort, 50, host);
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        http.createContext("/", this::serveHttp);
        http.setExecutor(httpThreads);
    }

    /** Starts both sides; a port of 0 takes any free one. */
    public static Server start(int streamPort, int httpPort) throws IOException {
        Server s = new Server(streamPort, httpPort);
        s.http.start();
        java.lang.Thread accept = new java.lang.Thread(s::acceptLoop, "server-accept");
        accept.setDaemon(true);
        accept.start();
        return s;
    }

    public int streamPort() {
        return socket.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        synchronized (store) {
            for (Conn c : new ArrayList<>(store.conns)) c.close();
        }
        http.stop(0);
        httpThreads.shutdownNow();
    }

    /** Arguments: the stream port and the HTTP port (7010 and 7011 by default, as in res/values/config.xml). */
    public static void main(String[] args) throws Exception {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 7010, args.length > 1 ? Integer.parseInt(args[1]) : 7011);
        System.out.println("Stand-in server on localhost: stream port " + s.streamPort() + ", HTTP port " + s.httpPort());
        new CountDownLatch(1).await();
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            java.lang.Thread t = new java.lang.Thread(r);
            t.setDaemon(true);
            return t;
        };
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Conn c = new Conn(socket.accept());
                synchronized (store) {
                    store.conns.add(c);
                }
                java.lang.Thread t = new java.lang.Thread(c, "server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    /** One client connection: anonymous until account.register, login or resume succeeds. */
    class Conn implements Runnable {
        final Socket sock;
        final Writer out;
        String uid, token;

        Conn(Socket sock) throws IOException {
            this.sock = sock;
            out = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8));
        }

        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) if (!line.trim().isEmpty()) handle(line);
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        private void handle(String line) {
            ObjectNode reply = Store.F.objectNode();
            List<Object[]> pushes = new ArrayList<>();
            String method = "";
            JsonNode result = NullNode.instance;
            try {
                JsonNode req = JSON.readTree(line);
                reply.put("id", req.path("id").isMissingNode() ? NullNode.instance : req.get("id"));
                method = req.path("method").asText();
                JsonNode params = req.path("params");
                if (!params.isArray()) {
                    ArrayNode wrapped = Store.F.arrayNode();
                    if (!params.isMissingNode() && !params.isNull()) wrapped.add(params);
                    params = wrapped;
                }
                synchronized (store) {
                    result = store.call(this, method, params, pushes);
                }
            } catch (Store.Err e) {
                reply.put("error", e.getMessage());
            } catch (IOException e) {
                reply.put("error", "The request could not be read as JSON.");
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply.put("error", "The server failed on " + method + ": " + e);
            }
            if (!reply.has("error")) reply.put("result", result);
            send(reply);
            for (Object[] p : pushes) ((Conn) p[0]).send((JsonNode) p[1]);
        }

        void send(JsonNode message) {
            synchronized (this) {
                try {
                    out.write(JSON.writeValueAsString(message));
                    out.write('\n');
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            synchronized (store) {
                store.conns.remove(this);
            }
            try {
                sock.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- HTTP: POST /upload, GET /files/<id>, and small pages

    private void serveHttp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
        try {
            if (path.equals("/upload") && ex.getRequestMethod().equals("POST")) {
                String id = Store.newId(), type = ex.getRequestHeaders().getFirst("Content-Type");
                files.put(id, ex.getRequestBody().readAllBytes());
                fileTypes.put(id, type != null && type.startsWith("image/") ? type : "image/jpeg");
                String host = ex.getRequestHeaders().getFirst("Host");
                answer(ex, 200, "text/plain; charset=utf-8", "http://" + (host != null ? host : "localhost:" + httpPort()) + "/files/" + id);
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                byte[] body = files.get(path.substring(7));
                ex.getResponseHeaders().set("Content-Type", fileTypes.get(path.substring(7)));
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } else if (path.equals("/invite/done")) {
                page(ex, "Invitation sent", "<p>Thank you. Your colleague will get an invitation to join the team.</p>");
            } else if (path.startsWith("/invite")) {
                page(ex, "Invite a colleague", "<form action=\"/invite/done\" method=\"post\"><p>Email of the colleague to invite:</p>"
                        + "<input type=\"email\" name=\"email\"><input type=\"hidden\" name=\"from\" value=\"" + html(query) + "\">"
                        + "<button type=\"submit\">Send invitation</button></form><p><a href=\"/invite/done\">Done</a></p>");
            } else if (path.equals("/app/profile")) {
                page(ex, "Profile", "<p>Profile page of " + html(describe(param(query, "id"), false)) + ".</p>");
            } else if (path.equals("/commendation/redeem")) {
                page(ex, "Redeem thumbs up", "<p>Thumbs up of " + html(describe(param(query, "id"), true))
                        + ": rewards are not redeemable on this stand-in server.</p>");
            } else {
                answer(ex, 404, "text/plain; charset=utf-8", "Not found");
            }
        } finally {
            ex.close();
        }
    }

    /** The user with this id, with the count of thumbs up received if asked. */
    private String describe(String id, boolean received) {
        synchronized (store) {
            Store.User u = id == null ? null : store.users.get(id);
            if (u == null) return "an unknown user";
            return (u.firstname + " " + u.lastname).trim() + " <" + u.email + ">" + (received ? ", " + store.received(id, 0).size() + " received" : "");
        }
    }

    private static String param(String query, String name) {
        if (query != null) for (String kv : query.split("&")) if (kv.startsWith(name + "=")) return kv.substring(name.length() + 1);
        return null;
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        answer(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static void answer(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
