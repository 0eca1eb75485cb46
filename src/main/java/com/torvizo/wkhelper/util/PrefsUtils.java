package com.torvizo.wkhelper.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public final class PrefsUtils {

    /**
     * Built on the thread that first loads this class, which must have a Looper. Posted commits
     * run on that thread.
     */
    private static Handler handler = new Handler();

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences("mySharedPreferences",
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultVal) {
        SharedPreferences prefs = context.getSharedPreferences("mySharedPreferences",
                Context.MODE_PRIVATE);
        return prefs.getString(key, defaultVal);
    }

    public static int getInt(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("mySharedPreferences",
                Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public static int getInt(Context context, String key, int defaultVal) {
        SharedPreferences prefs = context.getSharedPreferences("mySharedPreferences",
                Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultVal);
    }

    public static void putString(Context context, String key, String value) {
        putValue(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putValue(context, key, Boolean.valueOf(value));
    }

    public static void putInt(Context context, String key, int value) {
        putValue(context, key, Integer.valueOf(value));
    }

    public static void putLong(Context context, String key, long value) {
        putValue(context, key, Long.valueOf(value));
    }

    public static long getLong(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("mySharedPreferences",
                Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }

    /**
     * The change is staged now but only committed when the handler runs, so a read right after
     * this call may still return the old set.
     */
    public static void putStringSetAsync(Context context, String key, final Set<String> value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences("mySharedPreferences", Context
                .MODE_PRIVATE).edit();
        editor.putStringSet(key, value);
        handler.post(new Runnable() {
            @Override
            public void run() {
                editor.apply();
            }
        });
    }

    public static Set<String> getStringSet(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("mySharedPreferences",
                Context.MODE_PRIVATE);
        // A missing key yields a new empty set. A stored set must not be modified in place.
        return prefs.getStringSet(key, new HashSet<String>());
    }

    /**
     * The type read is chosen by defVal's runtime class. Null or an unsupported type returns null,
     * as do an empty key and a type mismatch.
     */
    public static Object getValue(Context context, String key, Object defVal) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences("mySharedPreferences",
                    Context.MODE_PRIVATE);
            if (defVal instanceof String) {
                return prefs.getString(key, (String) defVal);
            } else if (defVal instanceof Integer) {
                return prefs.getInt(key, (Integer) defVal);
            } else if (defVal instanceof Boolean) {
                return prefs.getBoolean(key, (Boolean) defVal);
            } else if (defVal instanceof Float) {
                return prefs.getFloat(key, (Float) defVal);
            } else if (defVal instanceof Long) {
                return prefs.getLong(key, (Long) defVal);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * An empty key is ignored. Values other than String, Integer, Boolean, Float and Long,
     * including null, stage no change.
     */
    public static void putValue(Context context, String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("mySharedPreferences", Context
                .MODE_PRIVATE).edit();
        try {
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            }
        } catch (Exception e) {
            editor.remove(key);
        }
        editor.apply();
        handler.post(new Runnable() {
            @Override
            public void run() {
                editor.apply();
            }
        });
    }

    /**
     * Like putStringSetAsync, but an empty key is ignored.
     */
    public static void putStringSet(Context context, String key, final Set<String> value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("mySharedPreferences", Context
                .MODE_PRIVATE).edit();
        editor.putStringSet(key, value);
        handler.post(new Runnable() {
            @Override
            public void run() {
                editor.apply();
            }
        });
    }

    /**
     * Null for an empty key, and an empty set when the key is absent.
     */
    public static Set<String> getStringSetChecked(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("mySharedPreferences",
                Context.MODE_PRIVATE);
        return prefs.getStringSet(key, new HashSet<String>());
    }

    public static boolean isEnabled() {
        return false;
    }


}
