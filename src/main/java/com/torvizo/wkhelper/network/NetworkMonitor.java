package com.torvizo.wkhelper.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Watches the connectivity broadcast for the whole app and tells the one listener of each change.
 * The listener is a plain field: a screen sets it while it is shown and clears it when it leaves.
 */
public final class NetworkMonitor {
    private static NetworkMonitor instance;

    public NetworkChangeListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkChangeListener l = listener;
            if (l != null) {
                l.onNetworkChanged();
            }
        }
    };

    private NetworkMonitor(Context context) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context.getApplicationContext());
        }
        return instance;
    }

    public interface NetworkChangeListener {
        void onNetworkChanged();
    }
}
