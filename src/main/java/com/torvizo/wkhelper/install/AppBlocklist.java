/*
 * Keeps a static list of blocked package names loaded from a JSON array, answers whether an APK's
 * package is on that list, and supplies the message to show for it. load replaces the list, and
 * lookups find nothing until a load of a non-empty array has finished.
 */
package com.torvizo.wkhelper.install;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.wkhelper.util.ActionChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppBlocklist {

    /** 禁止安装的app列表 */
    public static final List<Rule> entries = new ArrayList<Rule>();

    /** 黑名单正确性标志  */
    private static boolean loaded = false;

    public static void load(JSONArray arr) {
        // A null or empty array leaves the previous list and flag unchanged.
        if (arr == null || arr.length() == 0) return;

        // The flag is cleared first and set again only after the loop, so findEntry returns null
        // while entries is being rebuilt.
        loaded = false;
        entries.clear();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject ent = arr.optJSONObject(i);
            // Elements that are not objects are skipped. An array made only of such elements still
            // sets loaded with an empty list.
            if (ent == null) continue;

            entries.add(new Rule(ent));
        }
        loaded = true;
    }

    public static boolean isBlocked(Context context, File apk) {
        String pkg = ActionChecker.getPackageName(context, apk);
        return findEntry(pkg) != null;
    }

    private static Rule findEntry(String pkg) {
        if (!loaded) return null;
        if (TextUtils.isEmpty(pkg)) return null;

        for (int i = 0; i < entries.size(); i++) {
            // A linear scan, so with duplicate pkg values the first rule wins.
            if (pkg.equals(entries.get(i).pkg)) return entries.get(i);
        }
        return null;
    }

    public static String getReasonFor(String packageName, String appName) {
        Rule rule = findEntry(packageName);
        if (rule != null) {
            // Every "{appname}" is replaced; for example, the default reason with appName "Foo"
            // gives "Foo不合法".
            return rule.reason.replace("{appname}", appName);
        }
        // Returned when the package is not listed, is empty, or no list has been loaded.
        return "";
    }


    public static final class Rule {
        /** 应用包名 */
        public String pkg;
        /** 屏蔽原因 */
        public String reason;

        public Rule(JSONObject json) {
            // optString gives "" for a missing key, and a rule with an empty pkg never matches a
            // non-empty package name.
            pkg = json.optString("pkg");
            reason = json.optString("reason");

            if (TextUtils.isEmpty(reason)) reason = "{appname}不合法";
        }
    }

}
