package com.torvizo.wkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torvizo.wkhelper.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class ServerAppImageLoaderTest {

    @Test
    public void afterConsentImagesLoadWithDeviceHeadersIntoTheDiskCache() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();
        final Map<String, Headers> requests = new ConcurrentHashMap<String, Headers>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requests.put(path, exchange.getRequestHeaders());
                boolean isImage = path.equals("/cover.png");
                exchange.sendResponseHeaders(isImage ? 200 : 404, isImage ? image.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (isImage) out.write(image);
                out.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The app's own requests of initServices go to this loopback server too, and Bugly's reports
        // to its servers go to a closed loopback port (left so: Bugly sends from its own threads).
        System.setProperty("wkhelper.server", base);
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            ServerApp app = (ServerApp) RuntimeEnvironment.getApplication();
            PrefsUtils.putValue(app, "PRIVACY_SERVICES_SHOWED", true);
            app.initServices();

            // Default display options (on disk), the device's downloader, as ServerApp set them up.
            String url = base + "/cover.png";
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
            assertEquals(4, bitmap.getWidth());
            Headers headers = requests.get("/cover.png");
            assertEquals(URLEncoder.encode(Build.MODEL, "utf-8"), headers.getFirst("m"));
            assertEquals(String.valueOf(Build.VERSION.SDK_INT), headers.getFirst("av"));
            assertTrue(ImageLoader.getInstance().getDiskCache().get(url).exists());
        } finally {
            if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
            System.clearProperty("wkhelper.server");
            server.stop(0);
        }
    }
}
