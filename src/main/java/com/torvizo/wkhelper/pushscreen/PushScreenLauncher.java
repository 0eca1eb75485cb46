/*
 * Turns a push command into a start of PushScreenNewActivity with URL extras. Type 273 carries
 * image entries, 274 carries a video entry, and 275 is forwarded only while a push-screen page is
 * in front. The type always goes into extra "w". The result is "success" when the activity starts
 * or a 275 command is dropped, and "error" otherwise.
 */
package com.torvizo.wkhelper.pushscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torvizo.wkhelper.util.UrlBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushScreenLauncher {

    /**
     * For 273 and 274, value is a JSON array of file entries, and host is used to build the pull
     * URLs. A null context, empty value or empty host returns "error", as does any other type.
     */
    public static String launch(Context context, int type, String value, String host) {
        if (context == null || TextUtils.isEmpty(value) || TextUtils.isEmpty(host)) {
            return "error";
        }
        Intent intent = new Intent(context, PushScreenNewActivity.class);
        boolean startPage = false;
        switch (type) {
            case 273:
                try {
                    // At most three entries are used: the first goes to "i", the second to "c1"
                    // and the third to "c2". Bad entries are skipped one by one, and only a valid
                    // first entry lets the page open.
                    JSONArray files = new JSONArray(value);
                    for (int i = 0; i < files.length(); i++) {
                        try {
                            JSONObject obj = files.getJSONObject(i);
                            String url = UrlBuilder.buildPullImageUrl(host, obj.optString("filepath"), obj.optString("mimetype"));
                            switch (i) {
                                case 0:
                                    startPage = true;
                                    intent.putExtra("i", url);
                                    break;
                                case 1:
                                    intent.putExtra("c1", url);
                                    break;
                                case 2:
                                    intent.putExtra("c2", url);
                                    break;
                                default:
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                }
                break;
            case 274:
                try {
                    JSONArray files = new JSONArray(value);
                    // Only the first entry is used; an empty array leaves startPage false and
                    // returns "error".
                    if (files.length() > 0) {
                        JSONObject params = files.getJSONObject(0);
                        intent.putExtra("v", UrlBuilder.buildPullVideoUrl(host, params.optString("filepath"), params.optString("mimetype")));
                        startPage = true;
                    }
                } catch (JSONException e) {
                }
                break;
            case 275:
                startPage = true;
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Asks for one task only, which is the task in front.
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                String currentClass = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getClassName();
                // only forward to the push screen when one of its pages is in front (no task: none is)
                if (!currentClass.equals("com.torvizo.wkhelper.pushscreen.PushScreenNewActivity") &&
                        !currentClass.equals("com.torvizo.wkhelper.pushscreen.PushScreenImageNewActivity") &&
                        !currentClass.equals("com.torvizo.wkhelper.pushscreen.PushScreenVideoNewActivity")) {
                    // Reports success without starting anything when another screen is in front.
                    return "success";
                }
                break;
            default:
        }
        // Attached for every type so the activity can tell which command started it.
        intent.putExtra("w", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (startPage) {
            context.startActivity(intent);
            return "success";
        }
        return "error";
    }
}
