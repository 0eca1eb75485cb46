package com.torvizo.wkhelper.util;

import android.os.Build;

import java.util.Locale;

/**
 * Flags for the TV makers whose HOME is handled their own way (see ControllerManager.handleHome):
 * isHisense is set on a Hisense set (its home is reached through "com.hisense.action.HOME"),
 * isJamdeo on a Jamdeo one. Where either is set, the IME mode does not start the system HOME
 * intent.
 */
public final class TvDeviceHelper {

    public static final boolean isHisense =
            lower(Build.MANUFACTURER).contains("hisense");

    public static final boolean isJamdeo =
            lower(Build.MODEL).contains("jamdeo") || lower(Build.MANUFACTURER).contains("jamdeo");

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.US);
    }
}
