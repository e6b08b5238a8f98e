/*
 * Stand-in for the web services the app calls (home-page CMS, upgrade, live-TV, logs, feedback ...),
 * which no machine here can reach. stubs/hosts.sh points their host names at 127.0.0.1, and this
 * server answers for all of them from a data folder.
 *
 * Start:  javac -d target/stub-server stubs/server/stubs/StubServer.java stubs/server/stubs/UpgradeProfileHandler.java
 *         java -cp target/stub-server stubs.StubServer DATA_DIR [PORT]      (port 80 by default)
 *
 * Data layout: DATA/<host>/<path>, with <host> the Host header without its port, in lower case.
 *  GET / HEAD  1. DATA/<host>/<path>?<query>  (a file whose name carries the query), when the request
 *                 has a query and that file exists;
 *              2. DATA/<host>/<path>;
 *              a folder (or a path ending in '/') stands for the file "index" in it. Else 404.
 *              Content type by suffix (.json .png .jpg .apk .txt .html .xml .m3u8); a file with no
 *              known suffix is sent as application/json when it starts with '{' or '[', else as
 *              application/octet-stream. One "Range: bytes=N-[M]" is honoured (206).
 *  POST / PUT  the body is saved as DATA/<host>/<path>/received/<n>.body and its Content-Type as
 *              <n>.type (n = 1, 2, ...; when DATA/<host>/<path> is a file, the folder is
 *              DATA/<host>/<path>.received/ instead). The answer is the file DATA/<host>/<path>.post
 *              when it exists, else {"errno":10000}.
 *  Handlers registered with handle(host, pathPrefix, handler) are asked first (longest prefix wins),
 *  for services that compute their answer from the request; main() registers them all:
 *  UpgradeProfileHandler (the upgrade check).
 * Every request logs one line: METHOD host path -> status.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final byte[] DEFAULT_POST_REPLY = "{\"errno\":10000}".getBytes(StandardCharsets.UTF_8);
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File mDataDir;
    private final List<Route> mRoutes = new CopyOnWriteArrayList<Route>();
    private HttpServer mServer;
    private ExecutorService mExecutor;

    private static class Route {
        final String host;
        final String pathPrefix;
        final HttpHandler handler;

        Route(String host, String pathPrefix, HttpHandler handler) {
            this.host = host;
            this.pathPrefix = pathPrefix;
            this.handler = handler;
        }
    }

    public StubServer(File dataDir) {
        mDataDir = dataDir;
    }

    /** Registers a handler for requests to host ("*" for any) whose path starts with pathPrefix. */
    public StubServer handle(String host, String pathPrefix, HttpHandler handler) {
        mRoutes.add(new Route(host.toLowerCase(Locale.ROOT), pathPrefix, handler));
        return this;
    }

    /**
     * Starts on 127.0.0.1:port; port 0 picks a free one (see port()). While another run holds the
     * port, it waits for it (two minutes at most).
     */
    public synchronized void start(int port) throws IOException {
        for (int tries = 0; mServer == null; tries++) {
            try {
                mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            } catch (java.net.BindException e) {
                if (tries >= 240) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
        mExecutor = Executors.newFixedThreadPool(8);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public File dataDir() {
        return mDataDir;
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String host = hostOf(ex);
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        int status;
        try {
            HttpHandler handler = findHandler(host, path);
            if (handler != null) {
                handler.handle(ex);
                status = ex.getResponseCode();
            } else if (path.contains("..") || host.isEmpty() || host.contains("..")) {
                status = send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method) || "PUT".equals(method)) {
                status = receive(ex, host, path);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                status = sendFile(ex, host, path, query);
            } else {
                status = send(ex, 405, "text/plain; charset=utf-8", "method not allowed\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("  " + e);
            status = 500;
            try {
                send(ex, 500, "text/plain; charset=utf-8", (e + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
        System.out.println(method + " " + host + " " + path + (query == null ? "" : "?" + query) + " -> " + status);
    }

    private static String hostOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        return host.trim().toLowerCase(Locale.ROOT);
    }

    private HttpHandler findHandler(String host, String path) {
        Route best = null;
        for (Route route : mRoutes) {
            if ((route.host.equals("*") || route.host.equals(host)) && path.startsWith(route.pathPrefix)
                    && (best == null || route.pathPrefix.length() > best.pathPrefix.length())) {
                best = route;
            }
        }
        return best == null ? null : best.handler;
    }

    private int sendFile(HttpExchange ex, String host, String path, String query) throws IOException {
        File file = null;
        if (query != null) {
            file = existing(new File(mDataDir, host + path + "?" + query));
        }
        if (file == null) {
            file = existing(new File(mDataDir, host + (path.endsWith("/") ? path + "index" : path)));
        }
        if (file == null) {
            return send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String type = contentType(file.getName(), body);
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
            if (from >= body.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                return send(ex, 416, type, new byte[0]);
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(body, from, part, 0, part.length);
            return send(ex, 206, type, part);
        }
        return send(ex, 200, type, body);
    }

    /** The file itself, or the "index" in a folder; null when neither exists. */
    private static File existing(File file) {
        if (file.isDirectory()) {
            file = new File(file, "index");
        }
        return file.isFile() ? file : null;
    }

    private int receive(HttpExchange ex, String host, String path) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        File target = new File(mDataDir, host + path);
        File folder = target.isFile() ? new File(target.getPath() + ".received") : new File(target, "received");
        synchronized (this) {
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot create " + folder);
            }
            int n = 1;
            while (new File(folder, n + ".body").exists()) {
                n++;
            }
            Files.write(new File(folder, n + ".body").toPath(), body);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Files.write(new File(folder, n + ".type").toPath(),
                    (type == null ? "" : type).getBytes(StandardCharsets.UTF_8));
        }
        File reply = new File(target.getPath() + ".post");
        if (reply.isFile()) {
            return send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(reply.toPath()));
        }
        return send(ex, 200, "application/json; charset=utf-8", DEFAULT_POST_REPLY);
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        return status;
    }

    private static String contentType(String name, byte[] body) {
        String lower = name.toLowerCase(Locale.ROOT);
        int q = lower.indexOf('?');
        if (q >= 0) {
            lower = lower.substring(0, q);
        }
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (lower.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html; charset=utf-8";
        if (lower.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (lower.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        for (byte b : body) {
            if (b == '{' || b == '[') return "application/json; charset=utf-8";
            if (b != ' ' && b != '\n' && b != '\r' && b != '\t') break;
        }
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java -cp target/stub-server stubs.StubServer DATA_DIR [PORT]");
            System.exit(2);
        }
        File data = new File(args[0]).getAbsoluteFile();
        if (!data.isDirectory()) {
            System.err.println("no data folder: " + data);
            System.exit(2);
        }
        StubServer server = new StubServer(data);
        UpgradeProfileHandler.register(server);
        server.handle("live-api.example", "/v1/playbill/wholeday/", new PlaybillService());
        server.handle("interact.example", "/api/v1/InteractProgram/currentProgram", new CurrentProgramService());
        server.handle("api.letv.com", "/time", new TimeService());
        server.handle("upload.example", "/api/v1/feedback", new FeedbackUpload(data));
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("StubServer on 127.0.0.1:" + server.port() + " serving " + data);
    }
}
