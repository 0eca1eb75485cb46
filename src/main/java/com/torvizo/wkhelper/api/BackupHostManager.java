/*
 * Keeps an alternative API host that can be swapped into request URLs. init loads the last known
 * host from preferences, update asks the domain-setting endpoint for a new one and stores it both
 * in memory and in preferences, and replaceHost rewrites URLs with whichever host is current.
 * Until init has run or an update has succeeded, replaceHost returns URLs unchanged.
 */
package com.torvizo.wkhelper.api;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.util.ApkInfoReader;
import com.torvizo.util.ChannelUtils;
import com.torvizo.http.HttpClient2;
import com.torvizo.http.JsonCallback;
import com.torvizo.wkhelper.BaseManager;
import com.torvizo.wkhelper.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupHostManager extends BaseManager {

    private static BackupHostManager instance;

    /**
     * Null or empty means no backup host, which turns substitution off.
     */
    String                           backupHost;

    private BackupHostManager() {
    }

    /**
     * Lazily created singleton; the synchronized re-check keeps two threads arriving together from
     * each creating an instance.
     */
    public static BackupHostManager getInstance() {
        if (instance == null) {
            synchronized (BackupHostManager.class) {
                if (instance == null) {
                    instance = new BackupHostManager();
                }
            }
        }
        return instance;
    }

    @Override
    public final void init() {
        backupHost = PrefsUtils.getString(context, "BACKUP_API_INTERFACE_HOST");
    }

    @Override
    public final void update() {
        HttpClient2.getInstance().request("https://api.service.example:20001/setting/domain" + buildCommonQuery(context),
                null, new JsonCallback() {
            @Override
            public final void onSuccess(JSONArray array) {
            }

            @Override
            public final void onSuccess(JSONObject response) {
                if (response != null) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        // optString yields an empty string when "host" is missing; that value is
                        // saved too and disables substitution.
                        backupHost = data.optString("host").trim();
                        PrefsUtils.putString(context, "BACKUP_API_INTERFACE_HOST", backupHost);
                    }
                }
            }

            @Override
            public final void onFailure() {
            }
        });
    }

    public final String replaceHost(String url) {
        if (!TextUtils.isEmpty(backupHost)) {
            url = url.replace("tvhelper.example", backupHost);
        }
        return url;
    }

    private static String buildCommonQuery(Context cxt) {
        if (cxt != null) {
            // -1 is sent as the version when the lookup throws.
            int version = -1;
            try {
                version = ApkInfoReader.getInstance().getVersionCode(cxt, cxt.getPackageName());
            } catch (Exception e) {
            }
            StringBuilder sb = new StringBuilder();
            sb.append("?c=");
            sb.append(ChannelUtils.getChannel(cxt));
            sb.append("&v=");
            sb.append(version);
            sb.append("&dev=android");
            return sb.toString();
        } else {
            // Without a context the endpoint is called with no query string.
            return "";
        }
    }
}
