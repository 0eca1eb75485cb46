/*
 * Builds endpoint URLs from ServerUrls keys and sends each request through the shared HttpClient2
 * instance, with default parameters from createParams(). Most methods wrap the caller's
 * ResponseListener in a ResponseAdapter, but fetchDanmaku passes its HttpCallback straight
 * through. A lazily created singleton holds the Context given on the first call.
 */
package com.torvizo.wkhelper.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torvizo.http.HttpCallback;
import com.torvizo.http.HttpClient2;
import com.torvizo.http.HttpParams2;
import com.torvizo.wkhelper.util.ServerUrls;

/**
 * description : 接口调用类
 */
public class ApiClient extends BaseApi {

    private static ApiClient instance = null;

    /**
     * 获取ApiClient的单例，线程安全
     * <p/>
     * 各依赖于context的类，仅在单个进程中保留第一个context
     *
     * @return ApiClient实例
     */
    public static ApiClient getInstance(Context c) {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops a thread that waited on the lock from building a second instance.
        if (instance == null) {
            synchronized(ApiClient.class) {
                if (instance == null) {
                    // Later getInstance calls ignore their Context argument, so only the first
                    // caller's context reaches super(c).
                    instance = new ApiClient(c);
                }
            }
        }
        return instance;
    }

    private ApiClient(Context c) {
        super(c);
    }


    /**
     * 上报盒子
     */
    public static void fetchReportBox(ResponseListener listener) {
        String url = ServerUrls.getApiUrl("API_REPORT_BOX");
        HttpClient2.getInstance().request(url, createParams(), new ResponseAdapter(listener));
    }

    public static void fetchTvImage(ResponseListener listener) {
        String url = ServerUrls.getApiUrl("API_TV_IMAGE");
        HttpClient2.getInstance().request(url, createParams(), new ResponseAdapter(listener));
    }

    public static void fetchInitPeriod(ResponseListener listener) {
        String url = ServerUrls.getApiUrl("API_INIT_PERIOD");
        HttpClient2.getInstance().request(url, createParams(), new ResponseAdapter(listener));
    }

    public static void fetchDanmaku(String wkid, HttpCallback listener) {
        // A null or empty wkid returns before any request is made, so the listener is never
        // called.
        if (TextUtils.isEmpty(wkid)) {
            Log.i("JOHNDOE", "弹幕wkid为空无法请求.");
            return;
        }
        // wkid is added as the only query parameter on the looked-up endpoint.
        String url = ServerUrls.getApiUrl("API_DANMAKU") + "?wkid=" + wkid;
        HttpClient2.getInstance().request(url, createParams(), listener);
    }

    public static void requestWithParams(String apiUrl, HttpParams2 params, ResponseListener listener) {
        // apiUrl is used as given, not looked up in ServerUrls, with buildQueryString() appended,
        // and the caller's params replace createParams().
        HttpClient2.getInstance().request(apiUrl + buildQueryString(), params, new ResponseAdapter(listener));
    }

    public static void fetchCibnTrySeeEnd(ResponseListener listener) {
        String url = ServerUrls.getApiUrl("API_CIBN_TRY_SEE_END");
        HttpClient2.getInstance().request(url, createParams(), new ResponseAdapter(listener));
    }

}
