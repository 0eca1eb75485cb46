/*
 * Turns the update endpoint's reply into UpdateChecker.pendingList and then releases the checking
 * flag. Each returned item is labelled with the local app title and kept when it is newer, first
 * by version code and otherwise by version name.
 */
package com.torvizo.wkhelper.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.torvizo.wkhelper.util.SystemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UpdateResponseListener implements BaseApi.ResponseListener {

    final UpdateChecker checker;
    final Context       context;

    UpdateResponseListener(UpdateChecker checker, Context context) {
        this.checker = checker;
        this.context = context;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        // Cleared first, so a reply that fails to parse still leaves a list holding only the items
        // read before the error.
        checker.pendingList.clear();
        if (response.length() > 0) {
            try {
                JSONObject data = response.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("subitem");
                for (int i = 0, count = jsonArray.length(); i < count; i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String pname = item.getString("baoming");
                    String remoteVersionInfo = item.getString("appver");
                    int remoteVersionCode = item.optInt("versioncode");
                    String extra = SystemUtils.getAppLabel(context, pname);
                    item.put("apptitle", extra);
                    // E.g. remote versioncode 12 against local 10 adds the item at once; otherwise
                    // the version names are compared.
                    if (remoteVersionCode > SystemUtils.getPackageVersionCode(context, pname)) {
                        checker.pendingList.add(item);
                    } else {
                        PackageInfo pi = SystemUtils.getPackageInfo(context, pname);
                        if (!TextUtils.isEmpty(remoteVersionInfo) && pi != null
                                && UpdateChecker.isVersionOlder(pi.versionName, remoteVersionInfo)) {
                            checker.pendingList.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        // Reset on both success and failure so that the next update can send a request.
        checker.checking = false;
    }

    @Override
    public final void onArray() {
    }

    @Override
    public final void onFailure() {
        checker.checking = false;
    }
}
