package com.torvizo.wkhelper.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.torvizo.http.HttpClient2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * The image loader's downloader, adding this device's model, product, Android level and app
 * version to each HTTP request, under the keys the app's own requests use (m, p, av, vn).
 */
public final class DeviceHeaderDownloader extends BaseImageDownloader {
    private final String versionName;

    public DeviceHeaderDownloader(Context context) {
        super(context);
        String name = "";
        try {
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        versionName = name == null ? "" : name;
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        // *.example hosts go where the app's HTTP client sends them (the stand-in server, if set)
        HttpURLConnection connection = super.createConnection(HttpClient2.resolve(url), extra);
        connection.setRequestProperty("m", encode(Build.MODEL));
        connection.setRequestProperty("p", encode(Build.PRODUCT));
        connection.setRequestProperty("av", String.valueOf(Build.VERSION.SDK_INT));
        connection.setRequestProperty("vn", encode(versionName));
        return connection;
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "utf-8");
    }
}
