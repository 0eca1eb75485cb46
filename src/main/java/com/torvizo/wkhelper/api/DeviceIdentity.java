package com.torvizo.wkhelper.api;

import android.content.Context;

import com.torvizo.http.HttpParams2;
import com.torvizo.wkhelper.stats.StatManager;
import com.torvizo.wkhelper.util.SystemUtils;

/**
 * This installation as the phone and the servers see it: its version, and the report of an app
 * installed for the phone. There is none until RemoteService starts.
 */
public final class DeviceIdentity {
    private static DeviceIdentity instance;
    private final Context context;

    private DeviceIdentity(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DeviceIdentity(context.getApplicationContext());
        }
    }

    public static DeviceIdentity getInstance() {
        return instance;
    }

    public int getVersionCode() {
        return SystemUtils.getPackageVersionCode(context, context.getPackageName());
    }

    /**
     * Reports to the statistics server that an app pushed from the phone was installed.
     */
    public void reportInstall(String json, String packageName, String result, String source, String channel) {
        HttpParams2 params = new HttpParams2();
        params.put("bm", packageName);
        params.put("result", result);
        params.put("source", source);
        params.put("pc", channel);
        params.put("info", json);
        StatManager.getInstance().sendRequest("https://stats.tvhelper.example/tvclient/install", params, context);
    }
}
