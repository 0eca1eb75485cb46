package com.torvizo.wkhelper.net;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Checks the download addresses that the phone pushes: an http or https URL with a host.
 */
public final class UrlValidator {

    private UrlValidator() {
    }

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URL parsed = new URL(url);
            String protocol = parsed.getProtocol();
            return ("http".equals(protocol) || "https".equals(protocol)) && !TextUtils.isEmpty(parsed.getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
