package com.torvizo.wkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WKWebViewTest {

    private static WebView open(String website) {
        Intent intent = new Intent().putExtra("website", website);
        WKWebView activity = Robolectric.buildActivity(WKWebView.class, intent).setup().get();
        return activity.findViewById(R.id.wv_message);
    }

    @Test
    public void anHttpPageIsLoaded() {
        assertEquals("http://127.0.0.1/help.html", shadowOf(open("http://127.0.0.1/help.html")).getLastLoadedUrl());
    }

    @Test
    public void aNonWebAddressIsNotLoaded() {
        assertNull(shadowOf(open("file:///data/local/tmp/page.html")).getLastLoadedUrl());
        assertNull(shadowOf(open("javascript:alert(1)")).getLastLoadedUrl());
    }

    @Test
    public void aMailLinkLeavesThePageAndAFailedLoadHidesOnlyItself() {
        WebView view = open("http://127.0.0.1/help.html");
        WebViewClient client = shadowOf(view).getWebViewClient();
        shadowOf(view).setCanGoBack(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@torvizo.example"));
        assertEquals(0, shadowOf(view).getGoBackInvocations());
        client.onReceivedError(view, -2, "unreachable", "http://127.0.0.1/gone.html");
        client.onPageFinished(view, "http://127.0.0.1/gone.html");
        client.onPageStarted(view, "http://127.0.0.1/help.html", null);
        client.onPageFinished(view, "http://127.0.0.1/help.html");
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
