/*
 * Shared base for API classes, supplying device and app identification for requests. The
 * constructor fills static fields with the URL-encoded model and host, the channel and the version
 * code; createParams and buildQueryString read them, so their values come from the most recently
 * constructed instance and are empty until one exists. ResponseAdapter bridges JsonCallback to
 * ResponseListener, and EMPTY_CALLBACK serves requests whose result is not needed.
 */
package com.torvizo.wkhelper.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.torvizo.util.ChannelUtils;
import com.torvizo.http.HttpCallback;
import com.torvizo.http.HttpParams2;
import com.torvizo.http.JsonCallback;
import com.torvizo.http.SimpleCallback;
import com.torvizo.wkhelper.util.SystemUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseApi {

    /**
     * Static and shared by every subclass; each new instance overwrites them.
     */
    private static String model;
    private static String host;
    private static String channelId;
    private static int    versionCode;

    public interface ResponseListener {
        void onArray();

        void onSuccess(JSONObject response);

        void onFailure();
    }

    /**
     * Ignores both outcomes, for requests whose result nobody reads.
     */
    public static final HttpCallback EMPTY_CALLBACK = new SimpleCallback() {
        @Override
        public final void onSuccess() {

        }

        @Override
        public final void onFailure(int errcode, String errmsg) {

        }
    };

    /**
     * Forwards JSON results to a ResponseListener; array payloads are reported through onArray
     * without their content, and a null listener drops every event.
     */
    public static final class ResponseAdapter extends JsonCallback {
        private ResponseListener listener;

        @Override
        public final void onSuccess(JSONObject response) {
            if (listener != null) {
                listener.onSuccess(response);
            }
        }

        @Override
        public final void onSuccess(JSONArray response) {
            if (listener != null) {
                listener.onArray();
            }
        }

        @Override
        public final void onFailure() {
            if (listener != null) {
                listener.onFailure();
            }
        }

        public ResponseAdapter(ResponseListener listener) {
            this.listener = listener;
        }
    }

    protected BaseApi(Context cxt) {
        // Encoded so they can go straight into query strings; if encoding throws, the previous
        // values are kept.
        try {
            model = URLEncoder.encode(Build.MODEL, "utf-8");
            host = URLEncoder.encode(Build.HOST, "utf-8");
        } catch (Throwable t) {
            // no-op
        }
        channelId = ChannelUtils.getChannel(cxt);
        versionCode = SystemUtils.getPackageVersionCode(cxt, cxt.getPackageName());
    }

    protected static HttpParams2 createParams() {
        HttpParams2 params = new HttpParams2();
        params.put("m", model);
        params.put("h", host);
        params.put("c", channelId);
        params.put("v", versionCode);
        params.put("dev", "android");
        return params;
    }

    /**
     * Only non-empty strings and a positive version are added, e.g. model "X1", no host, channel
     * "c1" and version 5 give "?dev=android&m=X1&c=c1&v=5".
     */
    protected static String buildQueryString() {
        StringBuilder sb = new StringBuilder();
        sb.append("?dev=android");
        if (!TextUtils.isEmpty(model)) {
            sb.append("&m=");
            sb.append(model);
        }
        if (!TextUtils.isEmpty(host)) {
            sb.append("&h=");
            sb.append(host);
        }
        if (!TextUtils.isEmpty(channelId)) {
            sb.append("&c=");
            sb.append(channelId);
        }
        if (versionCode > 0) {
            sb.append("&v=");
            sb.append(versionCode);
        }
        return sb.toString();
    }

    public static String appendParams(String url, HttpParams2 params) {
        if (url == null) {
            return null;
        }
        // Only spaces in the base URL are escaped here; the parameters come from buildQuery.
        url = url.replace(" ", "%20");
        String pstr = params.buildQuery().trim();
        // An empty query, or one that is only "?", leaves the URL as it was.
        if (pstr.equals("") || pstr.equals("?")) {
            return url;
        }
        // The separator is "&" when the URL already has a query, e.g. "a?x=1" stays a query and
        // gains "&" plus the parameters, while "a" gains "?".
        return url + (url.contains("?") ? "&" : "?") + pstr;
    }
}
