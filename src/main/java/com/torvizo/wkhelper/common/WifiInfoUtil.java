/*
 * Returns the connection info of the current Wi-Fi link, or null when there is no context, no
 * available active network, no connected Wi-Fi network or any exception during the lookup.
 */
package com.torvizo.wkhelper.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiInfoUtil {
    /**
     * 获取手机连接的WIFI信息，未连接WIFI时返回 null。
     *
     * @return WifiInfo对象
     */
    public static WifiInfo getWifiInfo(Context context) {
        if (context == null) return null;
        // First gate: some active network must be available, of any type; mobile data alone passes
        // here and is then turned away by the Wi-Fi check.
        boolean available = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    available = activeNetInfo.isAvailable();
                }
            }
        }
        if (available) {
            // Any exception, including one from a null Wi-Fi NetworkInfo, is caught and yields
            // null.
            try {
                Context appContext = context.getApplicationContext();
                ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Only a connected Wi-Fi network reaches WifiManager; a connecting or disconnected
                // one returns null.
                if (wifiNetwork.isConnected()) {
                    WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        return wifiManager.getConnectionInfo();
                    }
                }
            } catch (Exception ignore) {
            }
            return null;
        } else {
            return null;
        }
    }
}
