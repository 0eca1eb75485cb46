/*
 * A singleton manager that pulls a configuration document from the server and caches its fields in
 * preferences. update sends the channel, the version code and debug=1 to the API_FUN_SWITCH URL.
 * On success, each field of the "data" object is written to PrefsUtils under its own key, and an
 * updateUiAction broadcast is sent. getQq reads one of those cached values back, using the context
 * field inherited from BaseManager.
 */
package com.torvizo.wkhelper.util;

import android.content.Intent;
import android.text.TextUtils;

import com.torvizo.http.HttpClient2;
import com.torvizo.http.Header;
import com.torvizo.http.HttpParams2;
import com.torvizo.http.ResponseHandler;
import com.torvizo.util.ChannelUtils;
import com.torvizo.wkhelper.BaseActivity;
import com.torvizo.wkhelper.BaseManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigManager extends BaseManager {
    private static RemoteConfigManager instance = null;
    /**
     * Resolved once, at class load, as the API base followed by "/box/initsetting".
     */
    private static final String configPath = ServerUrls.getApiUrl("API_FUN_SWITCH");

    private RemoteConfigManager() {
        // empty
    }

    /**
     * Double-checked creation under the class lock gives one instance per process.
     */
    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void init() {
        // empty
    }

    @Override
    public void update() {
        HttpParams2 params = new HttpParams2();
        params.put("c", ChannelUtils.getChannel(context));
        params.put("v", SystemUtils.getPackageVersionCode(context, context.getPackageName()));
        params.put("debug", 1);
        // Failures are ignored, which leaves previously cached values in place.
        HttpClient2.getInstance().request(configPath, params, new ResponseHandler() {

            @Override
            public void onFailure(int statusCode, byte[] responseBody,
                    Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                // Decodes with the platform default charset. An empty body returns with nothing
                // stored.
                String response = new String(responseBody);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing "data" object throws JSONException, so no field is stored and no
                    // broadcast is sent.
                    JSONObject data = obj.getJSONObject("data");

                    // optString yields "" for an absent field, so a key missing from the response
                    // overwrites its cached value with "".
                    String dsjHint = data.optString("dsj_hint");
                    PrefsUtils.putString(RemoteConfigManager.this.context, "dsj_hint", dsjHint);

                    String qq = data.optString("qq");
                    PrefsUtils.putString(RemoteConfigManager.this.context, "qq", qq);

                    String threeJarAdd = data.optString("three_jar_add");
                    PrefsUtils.putString(RemoteConfigManager.this.context, "three_jar_add", threeJarAdd);

                    String childlockbg = data.optString("childlockbg");
                    PrefsUtils.putString(RemoteConfigManager.this.context, "childlockbg", childlockbg);

                    String qqGroupUrl = data.optString("qq_group_url");
                    PrefsUtils.putString(RemoteConfigManager.this.context, "qq_group_url", qqGroupUrl);

                    String qrcodeurl = data.optString("qrcodeurl");
                    PrefsUtils.putString(RemoteConfigManager.this.context, "qrcodeurl", qrcodeurl);

                    // Turns the two-character sequence backslash-n into a real line break, so the
                    // server can send multi-line text.
                    String qrcodedescription = data.optString("qrcodedescription").replace("\\n", "\n");
                    PrefsUtils.putString(RemoteConfigManager.this.context, "qrcodedescription", qrcodedescription);

                    String qrcodetopcontent = data.optString("qrcodetopcontent");
                    PrefsUtils.putString(RemoteConfigManager.this.context, "qrcodetopcontent", qrcodetopcontent);

                    String anshua = data.optString("anshua");
                    PrefsUtils.putString(RemoteConfigManager.this.context, "anshua", anshua);

                    // Sent only after all nine fields are stored.
                    Intent intent = new Intent(BaseActivity.updateUiAction);
                    if (RemoteConfigManager.this.context != null) {
                        RemoteConfigManager.this.context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String getQq() {
        if (context == null) {
            return "";
        }
        // Returns whatever the last successful update stored.
        return PrefsUtils.getString(context, "qq");
    }
}
