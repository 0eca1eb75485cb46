package com.torvizo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Locale;

/**
 * Stand-in for the maker's channel library: the distribution channel of this build and the country
 * code of the device. The channel is the system property "wkhelper.channel" when set, else the
 * manifest's application meta-data "CHANNEL", else "".
 */
public final class ChannelUtils {

    public static final String CHANNEL_PROPERTY = "wkhelper.channel";
    public static final String CHANNEL_META_DATA = "CHANNEL";

    private static String channel;

    public static synchronized String getChannel(Context context) {
        String property = System.getProperty(CHANNEL_PROPERTY);
        if (property != null && property.length() > 0) {
            return property;
        }
        if (channel == null) {
            channel = readMetaData(context);
        }
        return channel;
    }

    /** The country of the default locale, upper case ("CN"), "" when the locale has none. */
    public static String getCountryCode(Context context) {
        Locale locale = context != null
                ? context.getResources().getConfiguration().locale : Locale.getDefault();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getCountry().toUpperCase(Locale.US);
    }

    private static String readMetaData(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta != null ? meta.get(CHANNEL_META_DATA) : null;
            return value != null ? String.valueOf(value) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
