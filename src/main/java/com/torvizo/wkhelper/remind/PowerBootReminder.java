package com.torvizo.wkhelper.remind;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.torvizo.http.HttpClient2;
import com.torvizo.http.HttpParams2;
import com.torvizo.http.JsonCallback;
import com.torvizo.wkhelper.PowerBootRemindActivity;
import com.torvizo.wkhelper.util.PrefsUtils;
import com.torvizo.wkhelper.util.ServerUrls;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server which settings screen this device must visit so the helper starts with the TV
 * (remind/startremind, by model and host), stores it under "power_boot_remind_pkg" with the
 * home screen's hint title, and opens PowerBootRemindActivity for the given source.
 * The answer: {"data":{"pkg":"pkg" or "pkg|class","title":"...","content":"a|b","setime":0 or 1}};
 * setime 1 means the reminder is done once this input method is the default.
 */
public final class PowerBootReminder {

    private final Activity activity;

    public PowerBootReminder(Activity activity) {
        this.activity = activity;
    }

    public void show(final String source) {
        String url = ServerUrls.getPowerBootUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpParams2 params = new HttpParams2();
        params.put("m", Build.MODEL);
        params.put("h", Build.HOST);
        HttpClient2.getInstance().request(url, params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return;
                }
                String title = data.optString("title");
                String content = data.optString("content");
                PrefsUtils.putValue(activity, "power_boot_remind_pkg", data.optString("pkg").trim());
                PrefsUtils.putValue(activity, "power_boot_remind_title", title);
                if (activity.isFinishing()) {
                    return;
                }
                PowerBootRemindActivity.start(activity, title, content, data.optInt("setime") == 1, source);
            }

            @Override
            public void onSuccess(JSONArray response) {
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
