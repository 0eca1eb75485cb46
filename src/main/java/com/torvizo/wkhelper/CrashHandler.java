package com.torvizo.wkhelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The uncaught-exception handler: records the time of the crash, then hands the exception on to
 * the handler that was installed before it.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String PREFS = "crash_record";
    private static final String KEY_LAST_CRASH = "last_crash_time";
    /** A crash within this many milliseconds counts as recent. */
    private static final long RECENT_MS = 10 * 60 * 1000;

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // commit, not apply: the process may end right after this
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putLong(KEY_LAST_CRASH, System.currentTimeMillis()).commit();
        } catch (Throwable ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    /** True when the last recorded crash happened within the last ten minutes. */
    public static boolean hasRecentCrash(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long last = prefs.getLong(KEY_LAST_CRASH, 0);
        return last != 0 && System.currentTimeMillis() - last < RECENT_MS;
    }
}
