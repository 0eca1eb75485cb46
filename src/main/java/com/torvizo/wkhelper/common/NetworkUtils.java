/*
 * Looks up the current Wi-Fi connection details, returning null unless a context is given, the
 * active network is available and the Wi-Fi network is connected.
 */
package com.torvizo.wkhelper.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class NetworkUtils {
	public static WifiInfo getWifiInfo(final Context context) {
		WifiInfo result = null;
		// The do/while(false) block lets each failed check break out to the single return with
		// result still null.
		do {
			if (context == null) {
				break;
			}
			boolean isUnavailable = true;
			if (context != null) {
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (manager != null) {
					NetworkInfo info = manager.getActiveNetworkInfo();
					if (info != null && info.isAvailable()) {
						isUnavailable = false;
					}
				}
			}
			if (isUnavailable) {
				break;
			}
			// Any exception from the system services, including one from a missing Wi-Fi network
			// info, is caught and also yields null.
			try {
				Context application = context.getApplicationContext();
				ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm == null || !cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
					break;
				}
				WifiManager wm = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
				if (wm == null) {
					break;
				}
				result = wm.getConnectionInfo();
			} catch (Exception e) {
				break;
			}
		} while (false);
		return result;
	}
}
