/*
 * Stores up to three candidate device names in the "preferences_devicename" shared preferences
 * (user-made, reported, matched) and picks the first one that is not the default name.
 * saveDeviceName writes candidates by a numeric source and pushes the value to AppContext.
 * fetchDeviceName fills the matched name from the report-box API when none is stored, then
 * recomputes the effective name and, if a connection is up, sends it as an operation 2087 packet.
 * Unset keys read back as the default name string, which every reader treats as absent.
 */
package com.torvizo.wkhelper.util;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.wkhelper.api.ApiClient;
import com.torvizo.wkhelper.api.BaseApi;
import com.torvizo.wkhelper.common.Packet;
import com.torvizo.wkhelper.net.AppContext;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceNameStore {

    public static String getDeviceName(Context context) {
        if (context == null) {
            return "";
        }
        // Priority is user-made, then reported, then matched. A stored value equal to the default
        // counts as unset, and the default is returned only when all three are empty or default.
        String nameUserMade = getUserMadeName(context);
        if (!TextUtils.isEmpty(nameUserMade)
                && !nameUserMade.equals("智能电视")) {
            return nameUserMade;
        }
        String nameReported = getReportedName(context);
        if (!TextUtils.isEmpty(nameReported)
                && !nameReported.equals("智能电视")) {
            return nameReported;
        }
        String nameMatched = getMatchedName(context);
        if (!TextUtils.isEmpty(nameMatched) && !nameMatched.equals("智能电视")) {
            return nameMatched;
        }
        return "智能电视";
    }

    public static void saveDeviceName(Context context, int source,
            String deviceName) {
        // Source 0, a null context or an empty name is a no-op. Any other unlisted source skips
        // storage but still updates AppContext below.
        if (context == null || source == 0 || TextUtils.isEmpty(deviceName)) {
            return;
        }
        switch (source) {
            case 1:
                if (context != null) {
                    putPref(context, "DEVICENAME_USERMAKE", deviceName);
                }
                break;
            case 2:
                if (context != null) {
                    putPref(context, "DEVICENAME_REPORTED", deviceName);
                    // 上报的名字同时写入自定义名字
                    putPref(context, "DEVICENAME_USERMAKE", deviceName);
                }
                break;
            case 3:
                saveMatchName(context, deviceName);
                break;
        }
        // Reached for every accepted source, so AppContext gets the name just saved even when a
        // higher-priority stored name would win in getDeviceName.
        AppContext.getInstance().setDeviceName(deviceName);
    }

    public static boolean isValidNameLength(int source, String deviceName) {
        // Reported names may have up to 5 characters and user-made names up to 8; any other source
        // is rejected. Example: a 7-character name passes for source 1 and fails for source 2.
        if (2 == source) {
            return deviceName.length() <= 5;
        }
        if (1 == source) {
            return deviceName.length() <= 8;
        }
        return false;
    }

    // ***** Matched Operations *****//
    public static String getMatchedName(Context context) {
        if (context == null) {
            return null;
        }
        String nameMatched = getPref(context, "DEVICENAME_MATCH");
        // A missing or default matched entry is replaced by SystemUtils.getBoxBrand, called with
        // the default name as its argument.
        if (nameMatched.equals("智能电视")) {
            nameMatched = SystemUtils.getBoxBrand("智能电视");
        }
        return nameMatched;
    }

    public static void saveMatchName(Context context, String name) {
        if (context == null) {
            return;
        }
        putPref(context, "DEVICENAME_MATCH", name);
    }

    // ***** Reported Operations *****//
    public static String getReportedName(Context context) {
        if (context == null) {
            return null;
        }
        return getPref(context, "DEVICENAME_REPORTED");
    }

    // ***** UserMade Operations *****//
    public static String getUserMadeName(Context context) {
        if (context == null) {
            return null;
        }
        return getPref(context, "DEVICENAME_USERMAKE");
    }

    // ***** Normal Operations *****//
    private static void putPref(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences("preferences_devicename",
                Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private static String getPref(Context context, String key) {
        if (context == null) {
            return null;
        }
        // Missing keys return the default name rather than null, so callers compare against it
        // instead of checking for null.
        return context.getSharedPreferences("preferences_devicename",
                Context.MODE_PRIVATE).getString(key, "智能电视");
    }

    public static void fetchDeviceName(final Context context,
            final DeviceNameCallback callback) {
        String nameMatched = getMatchedName(context);
        // When a real matched name is already stored, the network call is skipped and the callback
        // still fires.
        if (!TextUtils.isEmpty(nameMatched) && !nameMatched.equals("智能电视")) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        ApiClient.getInstance(context);
        ApiClient.fetchReportBox(
                new BaseApi.ResponseListener() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            JSONObject data = response.getJSONObject("data");
                            String name = data.getString("name");
                            // Accepts the server name only if it is non-empty and, after trimming
                            // and case-insensitively, is not "unknown". Names longer than 5
                            // characters are ignored, the same limit isValidNameLength applies to
                            // reported names.
                            if (!TextUtils.isEmpty(name)
                                    && !"unknown".equals(name.trim()
                                            .toLowerCase())) {
                                if (name.length() <= 5) {
                                    saveMatchName(context, name);
                                    // 更新全局缓存中的设备名
                                    String deviceName = DeviceNameStore
                                            .getDeviceName(context);
                                    // The recomputed name may still be a user-made or reported
                                    // one, since those outrank the matched name just saved.
                                    if (!TextUtils.isEmpty(deviceName)) {
                                        AppContext.getInstance().setDeviceName(deviceName);
                                        // 已连接时立即发送设备名
                                        AppContext appContext = AppContext.getInstance();
                                        if (appContext.connected) {
                                            Packet packet = Packet.obtain();
                                            packet.operation = 2087;
                                            // The name travels as UTF-8 bytes in the packet data.
                                            packet.setData(deviceName
                                                    .getBytes(Charset.forName("UTF-8")));
                                            appContext.sendPacket(packet);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // do nothing
                        }
                        // Also runs after a JSONException, so the callback fires on the success,
                        // array and failure paths alike.
                        if (callback != null) {
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onArray() {
                        if (callback != null) {
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onDone();
                        }
                    }

                });
    }

    public interface DeviceNameCallback {
        void onDone();
    }

}
