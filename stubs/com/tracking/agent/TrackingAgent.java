package com.tracking.agent;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's agent (com.tracking.agent): it keeps the page sessions it is
 * told of in memory and logs them; it sends nothing.
 */
public final class TrackingAgent {
    private static final String TAG = "TrackingAgent";
    private static boolean initialized;
    private static final Map<String, Long> resumedAt = new HashMap<String, Long>();

    private TrackingAgent() {
    }

    public static synchronized void init() {
        initialized = true;
        Log.i(TAG, "init, channel: " + AgentConfig.getChannel());
    }

    public static synchronized void onResume(Context context) {
        String page = context.getClass().getName();
        resumedAt.put(page, SystemClock.elapsedRealtime());
        Log.i(TAG, "resume " + page + (initialized ? "" : " (not initialized)"));
    }

    public static synchronized void onPause(Context context) {
        String page = context.getClass().getName();
        Long start = resumedAt.remove(page);
        long duration = start == null ? 0 : SystemClock.elapsedRealtime() - start;
        Log.i(TAG, "pause " + page + " after " + duration + " ms");
    }
}
