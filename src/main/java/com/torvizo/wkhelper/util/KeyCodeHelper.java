/*
 * Turns a JSON map of package names to key-press strings into Android key codes and replays them
 * through the controller. readAssetJson loads such a map from an asset. parseKeyCodes picks the
 * entry of the first listed package that is installed and maps each character through keyCodes.
 * sendKeyCodes then feeds the codes as operation 2081 packets to AppContext's controllerManager.
 */
package com.torvizo.wkhelper.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.torvizo.util.ApkInfoReader;
import com.torvizo.wkhelper.common.Packet;
import com.torvizo.wkhelper.controller.ControllerManager;
import com.torvizo.wkhelper.net.AppContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class KeyCodeHelper {
    /**
     * The letters u, d, l, r and c map to the D-pad keys. The map is public and mutable, so other
     * code can add letters.
     */
    public static HashMap<String, Integer> keyCodes = new HashMap<String, Integer>();

    static {
        keyCodes.put("u", KeyEvent.KEYCODE_DPAD_UP);
        keyCodes.put("d", KeyEvent.KEYCODE_DPAD_DOWN);
        keyCodes.put("l", KeyEvent.KEYCODE_DPAD_LEFT);
        keyCodes.put("r", KeyEvent.KEYCODE_DPAD_RIGHT);
        keyCodes.put("c", KeyEvent.KEYCODE_DPAD_CENTER);
    }

    public static JSONObject readAssetJson(Context ctx, String fileName) {
        if (ctx == null) {
            return new JSONObject();
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            // Lines are joined without newlines. A missing asset or a read error leaves the
            // builder empty, which fails parsing below and yields an empty object.
            reader = new BufferedReader(new InputStreamReader(ctx.getAssets()
                    .open(fileName)));
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    // do nothing
                }
            }
        }
        JSONObject json = null;
        try {
            json = new JSONObject(builder.toString());
        } catch (JSONException ex) {
            json = new JSONObject();
        }
        return json;
    }

    private static boolean isPackageInstalled(Context ctx, String packageName) {
        List<PackageInfo> packages = ctx == null ? null : ApkInfoReader.getInstance()
                .getInstalledPackages(ctx);
        boolean result = false;
        // The comparison below ignores case on both sides, so lowercasing here does not change the
        // result.
        packageName = packageName.toLowerCase();
        for (PackageInfo info : packages) {
            if (info.packageName.equalsIgnoreCase(packageName)) {
                result = true;
                break;
            }
        }

        return result;
    }

    public static List<Integer> parseKeyCodes(Context ctx, JSONObject json) {
        List<Integer> result = new ArrayList<Integer>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String packageName = keys.next();
            boolean isInstalled = isPackageInstalled(ctx, packageName);
            // Only the first installed package in the object's key order is used; the break below
            // stops after it even if it yields no codes.
            if (!TextUtils.isEmpty(packageName) && isInstalled) {
                String cmd = json.optString(packageName);
                for (int i = 0; i < cmd.length(); i++) {
                    // Each character is one key. Example: "u d x" gives only UP and DOWN, because
                    // spaces become empty and map to -1, and letters not in keyCodes return null;
                    // both are skipped.
                    String code = String.valueOf(cmd.charAt(i));
                    if (!TextUtils.isEmpty(code)) {
                        code = code.replaceAll(" ", "").toLowerCase().trim();
                    }
                    Integer keyCode = TextUtils.isEmpty(code) ? -1 : keyCodes
                            .get(code);
                    if (keyCode != null && keyCode > 0) {
                        result.add(keyCode);
                    }
                }
                break;
            }
        }
        return result;
    }

    /**
     * Each code goes out as event 2081. Codes are skipped while there is no controller manager.
     */
    public static void sendKeyCodes(Context ctx, List<Integer> keyCodes) {
        if (ctx == null) {
            return;
        }
        for (int keyCode : keyCodes) {
            ControllerManager controller = AppContext.getInstance().controllerManager;
            if (controller != null) {
                Packet packet = Packet.obtain();
                packet.operation = 2081;
                packet.param1 = keyCode;
                packet.param2 = 0;
                // Packets go straight to the controller's onPacket, with param2 set to 0 for every
                // code.
                controller.onPacket(packet);
            }
        }
    }
}
