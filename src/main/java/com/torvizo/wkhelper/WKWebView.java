/*
 * Activity that shows the page named by the "website" intent extra in a WebView and loads it only
 * when its scheme is http or https. Links tapped inside stay in the view when they start with
 * "http"; other schemes go to another app. During each page load the view is hidden behind a
 * progress layout, and an error reported during that load keeps the view hidden. Back walks the
 * WebView history first, and pausing clears the cache, form data and history.
 */
package com.torvizo.wkhelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class WKWebView extends Activity {
    String url;
    WebView webView;
    LinearLayout progressBar;
    private boolean loadFailed;

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface" })
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_wukong);

        Intent intent = getIntent();
        url = intent.getStringExtra("website");

        webView = (WebView) findViewById(R.id.wv_message);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        progressBar = (LinearLayout) findViewById(R.id.webview_progressbar);

        webView.setBackgroundColor(getResources().getColor(
                android.R.color.white));
        webView.setScrollBarStyle(android.webkit.WebView.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Exposes this activity to page JavaScript as "WKinterface", and only on API 17 and
            // above.
            webView.addJavascriptInterface(this, "WKinterface");
        }
        // A null url, or one with another scheme such as "ftp", leaves the view empty.
        if (isWebUrl(url)) {
            webView.loadUrl(url);
        }

        loadFailed = false;
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any url beginning with "http", including "https", takes the else branch; one
                // such as "tel:" goes to ACTION_VIEW.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    // Another app opens it; the page on screen stays.
                    view.stopLoading();
                    // If no app can handle the intent, the exception is discarded and nothing
                    // opens.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                    } catch (Exception e) {
                    }
                    return true;
                } else {
                    // Loads the link in this same view; returning true stops the WebView from also
                    // handling it.
                    view.loadUrl(url);
                    return true;
                }

            }

            @Override
            public void onPageStarted(WebView webView, String url,
                    Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // The page stays hidden while loading. onPageFinished decides whether it
                // reappears, from an error of this load only.
                loadFailed = false;
                WKWebView.this.webView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // After an error both views are gone, so the screen shows neither page nor
                // progress.
                if (loadFailed) {
                    WKWebView.this.webView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    WKWebView.this.webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Read by onPageFinished for the current load and reset at the next onPageStarted.
                loadFailed = true;
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Goes back through pages opened in the view before the activity is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private Handler handler = new Handler();

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // The true argument also deletes the disk cache. Clearing the history means that after
            // a resume, canGoBack is false and back leaves the activity.
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
        }
    }
}
