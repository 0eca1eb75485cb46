/*
 * Loads a page in an off-screen WebView and, once loading reaches 100%, injects a script whose
 * results arrive as console messages. The message "wkjs loaded!" triggers window.wkPlay(). A JSON
 * message with status 200 becomes a WebVideo, delivered at once for type online, or after the
 * playlist is saved locally for type download. A non-200 status or the 8-second timeout reports
 * failure. release clears the listener, cancels the timeout and destroys the WebView, so no
 * further page can be loaded afterwards.
 */
package com.torvizo.wkhelper.pushscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torvizo.http.HttpClient2;
import com.torvizo.http.FileResponseHandler;
import com.torvizo.http.Header;
import com.torvizo.wkhelper.WeakHandler;
import com.torvizo.wkhelper.util.FileUtils;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebVideoParser {

    /**
     * Cleared by release, so any callback that arrives afterwards reaches no listener.
     */
    ParseListener listener;
    WebView webView;
    /**
     * Armed by parse for 8 s. When it fires it reports failure but does not release the WebView.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onFailure();
            }
        }
    };
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Injects the script by appending a script element to the page body.
            if (newProgress == 100) {
                Log.i("VideoParser", "load router.js");
                loadUrl(String.format("javascript:var v = document.createElement('script');v.charset='utf-8';v.src='%s';document.body.appendChild(v);", "https://static2.cdn.example/js/router_danmu.js"));
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Cancelling and returning true means the hidden WebView never shows or waits on a
            // page's alert, confirm or prompt.
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            result.cancel();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // The base result is returned for ordinary log lines, while handled control messages
            // return true.
            boolean result = super.onConsoleMessage(consoleMessage);
            String m = consoleMessage.message();
            if ("wkjs loaded!".equals(m)) {
                Log.i("VideoParser", "window.wkPlay()");
                loadUrl("javascript: window.wkPlay();");
                return true;
            }
            // Only messages shaped like a JSON object are parsed. A missing field throws
            // JSONException, which is ignored, so the timeout decides the outcome.
            if (m.startsWith("{") && m.endsWith("}")) {
                try {
                    JSONObject data = new JSONObject(m);
                    int status = data.getInt("status");
                    // Example: {"status":200,"videoUrl":"u","videoType":"online"} gives a WebVideo
                    // with url u and type online.
                    if (status == 200) {
                        String videoUrl = data.getString("videoUrl");
                        String videoType = data.getString("videoType");
                        if (listener != null) {
                            WebVideo info = new WebVideo(videoUrl, videoType);
                            JSONObject detail = data.optJSONObject("otherData");
                            if (detail != null) {
                                info.from = detail.optString("videoFrom");
                                info.title = detail.optString("videoName");
                            }
                            JSONObject headers = data.optJSONObject("header");
                            if (headers != null) {
                                // The array is sized to the key count, and each key/value pair
                                // becomes one Header in iteration order.
                                int i = 0;
                                Iterator<String> iterator = headers.keys();
                                info.headers = new Header[headers.length()];
                                while (iterator.hasNext()) {
                                    String next = iterator.next();
                                    String value = headers.getString(next);
                                    info.headers[i] = new Header(next, value);
                                    i++;
                                }
                            }
                            // Online results are delivered as they are, and release cancels the
                            // timeout; a type that is neither online nor download delivers nothing
                            // here.
                            if (WebVideo.TYPE_ONLINE.equals(info.type)) {
                                listener.onVideoParsed(status, info);
                                release();
                            } else if (WebVideo.TYPE_DOWNLOAD.equals(info.type)) {
                                // The playlist is fetched with the page's headers into
                                // m3u8/temp.m3u8, a fixed name, so each download-type result
                                // overwrites the previous file.
                                File m3u8Dir = FileUtils.getStorageFile("m3u8", webView.getContext());
                                File m3u8File = new File(m3u8Dir, "temp.m3u8");
                                HttpClient2.getInstance().get(videoUrl, info.headers, new M3u8DownloadCallback(m3u8File, status, info));
                            }
                        }
                    } else {
                        // A non-200 status reports failure and releases at once.
                        if (listener != null) {
                            listener.onFailure();
                            release();
                        }
                    }
                } catch (JSONException e) {
                }
            }
            Log.i("VideoParser", "logMessage : " + m);
            return result;
        }
    };
    private WeakHandler<WebVideoParser> handler = new WeakHandler<>(this);

    @SuppressLint("SetJavaScriptEnabled")
    public WebVideoParser(Context context) {
        // JavaScript is needed for the injected script; DOM storage and file access are enabled
        // too, and errors from the settings are ignored.
        webView = new WebView(context);
        webView.setWebChromeClient(chromeClient);
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            try {
                settings.setDomStorageEnabled(true);
                settings.setAllowFileAccess(true);
                settings.setAppCacheEnabled(true);
                settings.setJavaScriptEnabled(true);
                settings.setAppCacheEnabled(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * An empty URL returns before the listener is set. Each call cancels any pending timeout and
     * arms a fresh 8-second one; after release only the timeout runs, and it reports failure.
     */
    public void parse(String url, ParseListener listener) {
        if (TextUtils.isEmpty(url)) return;
        this.listener = listener;
        loadUrl(url);
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 8000);
    }

    /**
     * Also used for javascript: URLs; a null WebView or an empty URL does nothing.
     */
    void loadUrl(String url) {
        if (webView != null) {
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }


    /**
     * Fields are null-checked, so repeated calls do nothing further.
     */
    public void release() {
        listener = null;
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    public interface ParseListener {

        void onVideoParsed(int status, WebVideo info);

        void onFailure();
    }

    /**
     * url is either the page-reported address or, for the download type, a local loopback URL
     * pointing at the saved playlist.
     */
    public static final class WebVideo {

        public static final String TYPE_ONLINE = "online";
        public static final String TYPE_DOWNLOAD = "download";
        public Header[] headers;
        public String type;
        public String url;
        public String from;
        public String title;

        public WebVideo(String url, String type) {
            this.type = type;
            this.url = url;
        }
    }

    /**
     * Saves the playlist to the given file, then turns it into a local playback URL and delivers
     * it.
     */
    public final class M3u8DownloadCallback extends FileResponseHandler {

        public WebVideo info;
        public int status;

        public M3u8DownloadCallback(File file, int status, WebVideo info) {
            super(file);
            this.status = status;
            this.info = info;
        }

        @Override
        public void onSuccess(File file) {
            if (file != null && file.exists()) {
                // An empty or missing file delivers nothing and does not release the parser.
                if (file.length() > 0) {
                    String url = String.format("http://127.0.0.1:12104?action=play_download_video&videopath=%s", file.getAbsoluteFile());
                    info.url = url;
                    if (listener != null) {
                        listener.onVideoParsed(status, info);
                    }
                    release();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
            // A playlist fetch failure reports failure and then releases the parser.
            if (listener != null) {
                listener.onFailure();
            }
            release();
        }
    }
}
