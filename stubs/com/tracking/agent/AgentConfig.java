package com.tracking.agent;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's configuration (com.tracking.agent): the SDK is not available,
 * so the channel is only kept in memory and logged.
 */
public final class AgentConfig {
    private static final String TAG = "TrackingAgent";
    private static String channel;

    private AgentConfig() {
    }

    public static void setChannel(String value) {
        channel = value;
        Log.i(TAG, "channel: " + value);
    }

    static String getChannel() {
        return channel;
    }
}
