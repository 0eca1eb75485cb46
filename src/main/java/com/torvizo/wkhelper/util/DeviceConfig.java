package com.torvizo.wkhelper.util;

import android.os.Build;

import java.util.Locale;

/**
 * Device quirks read from Build: sets where the stream volume can't be set through AudioManager
 * (the key goes to the IME instead), and the two device families (Xiaomi TVs and boxes) on which
 * the IME tips are shown while the IME is not enabled.
 */
public final class DeviceConfig {

    private static final String MODEL = Build.MODEL == null ? "" : Build.MODEL.toLowerCase(Locale.US);

    public static final boolean imeTipsTv = MODEL.contains("mitv");

    public static final boolean imeTipsBox = MODEL.contains("mibox");

    public static boolean hasVolumeBug() {
        return MODEL.contains("letv") || MODEL.contains("mstar");
    }
}
