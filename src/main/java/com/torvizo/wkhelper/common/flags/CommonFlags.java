package com.torvizo.wkhelper.common.flags;

public final class CommonFlags {
    public static boolean enabled = false;

    public static void init() {
    }
}
