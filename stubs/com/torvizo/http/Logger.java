package com.torvizo.http;

import android.util.Log;

/**
 * Stand-in for the maker's HTTP library: its debug log, written to logcat under the tag "HttpClient".
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String format, Object... args) {
        Log.d("HttpClient", args == null || args.length == 0 ? format : String.format(format, args));
    }
}
