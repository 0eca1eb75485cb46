package com.torvizo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's backend servers (the *.example hosts: api, u, stats, up, down1, ...), which
 * can't be reached. It answers on this machine (loopback) from a folder of files, the run's input:
 * a request for /box/initsetting gets FOLDER/box/initsetting, or else FOLDER/box/initsetting.json;
 * the query does not take part in the lookup; anything else is 404. GET, POST and HEAD are answered.
 * Each request is logged on standard output (method, the host it was meant for, path and query, body)
 * and kept for tests. The app's HTTP client (com.torvizo.http.HttpClient2) sends its *.example
 * requests here when -Dwkhelper.server=http://127.0.0.1:PORT is set.
 *
 * From the command line: java -cp target/classes com.torvizo.server.StandInServer PORT FOLDER
 * (PORT 0: an ephemeral port, printed). From a test: StandInServer.start(0, folder), then stop().
 */
public final class StandInServer {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        /** The host the app meant (X-Forwarded-Host), or the Host header. */
        public final String host;
        public final String path;
        /** The raw query, "" when there is none. */
        public final String query;
        public final String body;
        public final int status;

        Request(String method, String host, String path, String query, String body, int status) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.status = status;
        }

        @Override
        public String toString() {
            return method + " " + host + " " + path + (query.length() > 0 ? "?" + query : "") + " -> " + status
                    + (body.length() > 0 ? "  body: " + (body.length() > 500 ? body.substring(0, 500) + "..." : body) : "");
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path root;
    private final List<Request> requests = new ArrayList<Request>();

    private StandInServer(int port, File folder) throws IOException {
        root = folder.getCanonicalFile().toPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts serving FOLDER on 127.0.0.1:port (0: an ephemeral port). */
    public static StandInServer start(int port, File folder) throws IOException {
        StandInServer s = new StandInServer(port, folder);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for -Dwkhelper.server: http://127.0.0.1:PORT */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The requests so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String host = exchange.getRequestHeaders().getFirst("X-Forwarded-Host");
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        String body = new String(readAll(exchange.getRequestBody()), Charset.forName("UTF-8"));
        File file = find(path);
        int status = file != null ? 200 : 404;
        Request request = new Request(method, host, path, query == null ? "" : query, body, status);
        synchronized (requests) {
            requests.add(request);
        }
        System.out.println("[stand-in] " + request);

        byte[] content = file != null ? Files.readAllBytes(file.toPath())
                : ("no file for " + path + "\n").getBytes(Charset.forName("UTF-8"));
        exchange.getResponseHeaders().set("Content-Type", contentType(file, content));
        if ("HEAD".equals(method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(content.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content);
        out.close();
    }

    /** FOLDER/path, else FOLDER/path.json; null when neither is a file inside FOLDER. */
    private File find(String path) {
        if (path == null || path.length() < 2) {
            return null;
        }
        Path p = root.resolve(path.substring(1)).normalize();
        if (!p.startsWith(root)) {
            return null;
        }
        if (Files.isRegularFile(p)) {
            return p.toFile();
        }
        Path json = p.resolveSibling(p.getFileName() + ".json");
        return Files.isRegularFile(json) ? json.toFile() : null;
    }

    private static String contentType(File file, byte[] content) {
        if (file == null) {
            return "text/plain; charset=utf-8";
        }
        String name = file.getName();
        if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        String text = new String(content, 0, Math.min(content.length, 64), Charset.forName("UTF-8")).trim();
        if (name.endsWith(".json") || text.startsWith("{") || text.startsWith("[")) {
            return "application/json; charset=utf-8";
        }
        String guess = URLConnection.guessContentTypeFromName(name);
        return guess != null ? guess : "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java -cp target/classes com.torvizo.server.StandInServer PORT FOLDER");
            System.exit(2);
        }
        File folder = new File(args[1]);
        if (!folder.isDirectory()) {
            System.err.println("not a folder: " + folder);
            System.exit(2);
        }
        StandInServer s = start(Integer.parseInt(args[0]), folder);
        System.out.println("[stand-in] serving " + folder.getCanonicalPath() + " on " + s.getUrl());
        System.out.println("[stand-in] start the app with -D" + "wkhelper.server=" + s.getUrl());
    }
}
