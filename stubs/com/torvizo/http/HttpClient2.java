package com.torvizo.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the maker's HTTP library's client (WebVideoSniffer's WKHttpClient is the same
 * client). Each request runs over HttpURLConnection on a worker thread; its handler is called on the
 * main thread (see ResponseHandler).
 *
 * The app's servers are *.example hosts. When the system property wkhelper.server is set (for example
 * -Dwkhelper.server=http://127.0.0.1:8080, the stand-in server com.torvizo.server.StandInServer), a
 * request for a *.example host goes to that server instead, path and query kept, with the host it was
 * meant for in the header X-Forwarded-Host.
 */
public final class HttpClient2 {

    public static final String SERVER_PROPERTY = "wkhelper.server";

    private static HttpClient2 instance;

    private ExecutorService executor;

    private HttpClient2() {
    }

    public static HttpClient2 getInstance() {
        if (instance == null) {
            synchronized (HttpClient2.class) {
                if (instance == null) {
                    instance = new HttpClient2();
                }
            }
        }
        return instance;
    }

    /** Makes the worker threads, once. */
    public synchronized void init() {
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger();
            executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "http-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    /** ServerApp passes its storage folder; the maker's client kept a cache there, this one keeps none. */
    public void init(File storage) {
        init();
    }

    /** A GET with the params as its query, or a POST when the params are a whole body. */
    public void request(String url, HttpParams2 params, ResponseHandler handler) {
        if (params != null && params.hasBody()) {
            execute("POST", url, params, null, handler);
        } else {
            execute("GET", buildUrl(url, params), null, null, handler);
        }
    }

    public void post(String url, HttpParams2 params, ResponseHandler handler) {
        execute("POST", url, params, null, handler);
    }

    public void get(String url, ResponseHandler handler) {
        execute("GET", url, null, null, handler);
    }

    public void get(String url, Header[] headers, ResponseHandler handler) {
        execute("GET", url, null, headers, handler);
    }

    public void get(String url, HttpParams2 options, ResponseHandler handler) {
        execute("GET", buildUrl(url, options), null, null, handler);
    }

    /** A GET whose body the handler's file receives. */
    public void download(String url, FileResponseHandler handler) {
        execute("GET", url, null, null, handler);
    }

    /** A HEAD request: the handler gets the status and headers with an empty body. */
    public void head(String url, ResponseHandler handler) {
        execute("HEAD", url, null, null, handler);
    }

    public static String buildUrl(String url, HttpParams2 params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + params.buildQuery();
    }

    /**
     * The address a request for url goes to: the stand-in server named by wkhelper.server for a
     * *.example host (path and query kept), else url itself.
     */
    public static String resolve(String url) throws MalformedURLException {
        String server = System.getProperty(SERVER_PROPERTY);
        URL original = new URL(url);
        if (TextUtils.isEmpty(server) || !original.getHost().endsWith(".example")) {
            return url;
        }
        String file = TextUtils.isEmpty(original.getFile()) ? "/" : original.getFile();
        return server.replaceAll("/+$", "") + file;
    }

    private void execute(final String method, final String url, final HttpParams2 params,
            final Header[] headers, final ResponseHandler handler) {
        init();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(method, url, params, headers, handler);
            }
        });
    }

    private static void perform(String method, String url, HttpParams2 params, Header[] headers,
            ResponseHandler handler) {
        HttpURLConnection conn = null;
        File target = handler instanceof FileResponseHandler && !"HEAD".equals(method)
                ? ((FileResponseHandler) handler).getTargetFile() : null;
        try {
            String address = resolve(url);
            Logger.debug("%s %s%s", method, url, address.equals(url) ? "" : " -> " + address);
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            if (!address.equals(url)) {
                conn.setRequestProperty("X-Forwarded-Host", new URL(url).getHost());
            }
            if (headers != null) {
                for (Header h : headers) {
                    if (h != null) {
                        conn.setRequestProperty(h.getName(), h.getValue());
                    }
                }
            }
            if ("POST".equals(method)) {
                byte[] body = params == null ? new byte[0] : params.getBody();
                conn.setDoOutput(true);
                if (params != null) {
                    conn.setRequestProperty("Content-Type", params.getContentType());
                }
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            Header[] responseHeaders = readHeaders(conn);
            if (status < 200 || status >= 300) {
                byte[] body = readAll(conn.getErrorStream());
                if (handler != null) {
                    handler.sendFailure(status, body, new IOException("HTTP " + status + " for " + url));
                }
            } else if ("HEAD".equals(method)) {
                if (handler != null) {
                    handler.sendSuccess(status, responseHeaders, new byte[0]);
                }
            } else if (target != null) {
                save(conn, target, handler);
                handler.sendSuccess(status, responseHeaders, null);
            } else {
                byte[] body = readAll(conn.getInputStream());
                if (handler != null) {
                    handler.sendSuccess(status, responseHeaders, body);
                }
            }
        } catch (Exception e) {
            Logger.debug("%s %s failed: %s", method, url, e);
            if (target != null) {
                target.delete();
            }
            if (handler != null) {
                handler.sendFailure(0, null, e);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void save(HttpURLConnection conn, File file, ResponseHandler handler) throws IOException {
        long total = conn.getContentLengthLong();
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[16 * 1024];
            long written = 0;
            long shown = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                // At most one progress call a percent.
                if (total > 0 && written * 100 / total != shown) {
                    shown = written * 100 / total;
                    handler.sendProgress(written, total);
                }
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /** Header names as HTTP writes them ("Content-Length"), whatever case the server sent. */
    private static Header[] readHeaders(HttpURLConnection conn) {
        List<Header> list = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            String[] parts = e.getKey().split("-");
            StringBuilder name = new StringBuilder();
            for (String p : parts) {
                if (name.length() > 0) {
                    name.append('-');
                }
                if (p.length() > 0) {
                    name.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1).toLowerCase());
                }
            }
            for (String v : e.getValue()) {
                list.add(new Header(name.toString(), v));
            }
        }
        return list.toArray(new Header[list.size()]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
