/*
 * Finds a Wi-Fi MAC address string by trying the Wi-Fi service's connection info, then the sysfs
 * wlan0 address file, then the wlan0 entry in the network interface list. Each source returns a
 * fixed placeholder string when it fails, and getMacAddress moves on to the next source only when
 * it gets that placeholder. getMacAddress is synchronized on the class, which also guards the
 * static cached field.
 */
package com.torvizo.wkhelper.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public final class MacAddressUtils {
    /**
     * Stays empty until every source has failed; only the placeholder is ever stored here.
     */
    private static String cachedMacAddress = "";

    private static String getMacFromWifiInfo(Context context) {
        if (context == null) {
            return "02:00:00:00:00:00";
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "02:00:00:00:00:00";
        }
        WifiInfo wifiInfo = null;
        // Exceptions from getConnectionInfo are swallowed and treated like a missing connection,
        // so the placeholder is returned.
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception ignore) {
        }

        if (wifiInfo == null) {
            return "02:00:00:00:00:00";

        }

        String macAddress = wifiInfo.getMacAddress();
        // Only a non-empty address is uppercased, with a fixed locale so the case mapping does not
        // depend on the device language.
        if (!TextUtils.isEmpty(macAddress)) {
            macAddress = macAddress.toUpperCase(Locale.ENGLISH);
        }
        return macAddress;
    }

    private static String getMacFromSysFile() {
        String mac = "02:00:00:00:00:00";
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")));
            // The first line of the file is returned as read; if the file is missing or
            // unreadable, the exception is swallowed and the placeholder is kept.
            mac = bufferedReader.readLine();
            bufferedReader.close();
        } catch (Exception ignore) {

        }
        return mac;
    }

    private static String getMacFromNetworkInterfaces() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "02:00:00:00:00:00";
                    }

                    StringBuilder builder = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints each byte as two uppercase hex digits; for example, bytes
                        // 0x1A and 0x2B build 1A:2B:, and the trailing colon is removed below,
                        // giving 1A:2B.
                        builder.append(String.format("%02X:", b));
                    }

                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    return builder.toString();
                }
            }
        } catch (Exception ignore) {
        }
        // Reached when no interface is named wlan0 or when enumeration throws.
        return "02:00:00:00:00:00";
    }

    public static synchronized String getMacAddress(Context context) {
        if (context == null) {
            // A null context gives an empty string, not the placeholder, and nothing is cached.
            return "";
        }

        if (!TextUtils.isEmpty(cachedMacAddress)) {
            return cachedMacAddress;
        }

        String mac = getMacFromWifiInfo(context);
        if (!"02:00:00:00:00:00".equals(mac)) {
            return mac;
        }

        mac = getMacFromSysFile();
        if (!"02:00:00:00:00:00".equals(mac)) {
            return mac;
        }
        mac = getMacFromNetworkInterfaces();
        if (!"02:00:00:00:00:00".equals(mac)) {
            return mac;
        }
        // The placeholder is stored only after all three sources fail, so later calls skip
        // probing; an address that is found is returned without being cached.
        cachedMacAddress = "02:00:00:00:00:00";

        return "02:00:00:00:00:00";
    }
}
