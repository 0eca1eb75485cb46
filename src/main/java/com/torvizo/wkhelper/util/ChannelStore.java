/*
 * Keeps two small caches of per-key channel values, split by whether the value equals the default
 * "unknown" channel, plus a process-wide channel set by setChannel. Each cache is created on its
 * first put. Gets return the cached value, or on a miss or before any put, the set channel,
 * falling back to "unknown" when none was set.
 */
package com.torvizo.wkhelper.util;

import android.text.TextUtils;

public final class ChannelStore {
    private static String defaultChannel = "unknown";
    private static BoundedLruCache<String, String> unknownValues;
    private static BoundedLruCache<String, String> knownValues;
    private static String channel;

    public static void setChannel(String c) {
        channel = c;
    }

    public static void putUnknownValue(String key, String value) {
        // Created lazily with a capacity argument of 15.
        if (unknownValues == null) {
            unknownValues = new BoundedLruCache<String, String>(15);
        }
        // Stores a pair only when the value is exactly the default channel, so this cache can only
        // hold "unknown"; other values are dropped silently.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)
                && defaultChannel.equals(value)) {
            unknownValues.put(key, value);
        }
    }

    public static void putKnownValue(String key, String value) {
        if (knownValues == null) {
            knownValues = new BoundedLruCache<String, String>(15);
        }
        // The opposite filter to putUnknownValue: "unknown" is rejected here, so the two caches
        // never share a value.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)
                && !defaultChannel.equals(value)) {
            knownValues.put(key, value);
        }
    }

    public static String getUnknownValue(String key) {
        if (unknownValues != null) {
            String value = unknownValues.get(key);
            // Example: after setChannel("abc"), a key with no entry returns "abc"; with no channel
            // set it returns "unknown".
            return TextUtils.isEmpty(value) ? getChannelOrDefault() : value;
        } else {
            return getChannelOrDefault();
        }
    }

    public static String getKnownValue(String key) {
        if (knownValues != null) {
            String value = knownValues.get(key);
            return TextUtils.isEmpty(value) ? getChannelOrDefault() : value;
        } else {
            return getChannelOrDefault();
        }
    }

    private static String getChannelOrDefault() {
        return TextUtils.isEmpty(channel) ? defaultChannel : channel;
    }

}
