/*
 * Finds installed apps that have newer versions on the server. update gathers the package names of
 * non-system apps along with a device id, model, channel and app version, and posts them to the
 * update endpoint. UpdateResponseListener then refills pendingList with the entries judged newer
 * and clears checking, which blocks overlapping requests while one is in flight. removeByPackage
 * and toJsonArray work on whatever the last response left in the list.
 */
package com.torvizo.wkhelper.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torvizo.util.ApkInfoReader;
import com.torvizo.util.ChannelUtils;
import com.torvizo.util.JsonParams;
import com.torvizo.wkhelper.BaseManager;
import com.torvizo.wkhelper.util.ServerUrls;
import com.torvizo.wkhelper.util.SystemUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用更新检查
 */

public final class UpdateChecker extends BaseManager {

    private static UpdateChecker             instance;

    /**
     * Accepts only digits and dots, so "1.2.3" passes and "1.2-beta" fails.
     */
    private static Pattern                   versionPattern      = Pattern.compile("^[0-9.]*$");

    /** 在列表中的数据 */
    public List<JSONObject>                  pendingList         = Collections.synchronizedList(new LinkedList<JSONObject>());
    /** 检查状态 */
    boolean                                  checking            = false;

    protected UpdateChecker() {

    }

    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    public final JSONArray toJsonArray() {
        JSONArray rslt = new JSONArray();
        for (JSONObject jo : pendingList) {
            rslt.put(jo);
        }
        return rslt;
    }

    /**
     * Removes the first item whose "baoming" equals pname; an empty pname or no match leaves
     * target null, and remove(null) then changes nothing. An item without "baoming" throws and
     * ends the search.
     */
    public final void removeByPackage(String pname) {
        JSONObject target = null;
        try {
            for (JSONObject item : pendingList) {
                String pgn = item.getString("baoming");
                if (!TextUtils.isEmpty(pname)) {
                    if (pgn.equals(pname)) {
                        target = item;
                        break;
                    }
                }
            }
            pendingList.remove(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when remote is newer, compared segment by segment as integers. E.g. "1.2.9" vs
     * "1.10": at the second segment 2 < 10, so true. Empty segments such as "1..2", or numbers too
     * large for int, give false.
     */
    public static boolean isVersionOlder(String local, String remote) {
        if (TextUtils.isEmpty(local) || TextUtils.isEmpty(remote)) {
            return false;
        }
        if (!versionPattern.matcher(local).matches()) {
            return false;
        }
        if (!versionPattern.matcher(remote).matches()) {
            return false;
        }
        String[] localVer = local.split("[.]");
        String[] remoteVer = remote.split("[.]");
        for (int i = 0; i < localVer.length && i < remoteVer.length; i++) {
            if (TextUtils.isEmpty(localVer[i]) || TextUtils.isEmpty(remoteVer[i])) {
                return false;
            }
            int l;
            int r;

            try {
                l = Integer.parseInt(localVer[i]);
                r = Integer.parseInt(remoteVer[i]);
            } catch (Exception e) {
                return false;
            }

            if (l == r) {
                continue;
            }
            return l < r;
        }
        // All shared segments are equal, so the longer remote wins, e.g. "1.2" vs "1.2.0" gives
        // true.
        return localVer.length < remoteVer.length;
    }

    @Override
    public final void init() {
    }

    @Override
    public final void update() {
        Context c = context;
        // Skips the request when there is no context or a check is already in flight.
        if (c != null && !checking) {
            checking = true;
            List<PackageInfo> list = ApkInfoReader.getInstance().getInstalledPackages(c);
            HashSet<String> set = new HashSet<String>();
            if (list != null && list.size() > 0) {
                for (PackageInfo pi : list) {
                    // Only apps without the system flag are sent for checking.
                    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        set.add(pi.packageName);
                    }
                }
            }
            TelephonyManager mTm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            // Stays "Unknown" when there is no telephony service; spaces are replaced by
            // underscores before sending.
            String imei = "Unknown";
            if (mTm != null) {
                try {
                    imei = mTm.getDeviceId();
                    imei = imei.replace(" ", "_");
                } catch (Exception e) {
                }
            }
            String tvtype = Build.MODEL;
            tvtype = tvtype.replace(" ", "_");
            String path = ServerUrls.getTertiaryApiUrl("API_APP_UPDATE");
            JsonParams params = new JsonParams();
            // The package names are sent as a JSON array string.
            params.put("jsons", new JSONArray(set).toString());
            params.put("phoneid", imei);
            params.put("tvtype", tvtype);
            params.put("c", ChannelUtils.getChannel(c));
            params.put("v", String.valueOf(SystemUtils.getPackageVersionCode(c, c.getPackageName())));
            ApiClient.getInstance(c);
            ApiClient.requestWithParams(path, params.json.build(), new UpdateResponseListener(this, c));
        }
    }
}
