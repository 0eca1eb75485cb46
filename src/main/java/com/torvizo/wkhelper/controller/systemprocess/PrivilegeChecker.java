package com.torvizo.wkhelper.controller.systemprocess;

import android.content.Context;

import com.torvizo.wkhelper.util.RootUtils;

/**
 * Whether this device lets the plugin be installed without the system installer's prompts:
 * InstallPluginActivity's silent path needs the root shell.
 */
public final class PrivilegeChecker {

    private PrivilegeChecker() {
    }

    public static boolean canInstallSilently(Context context) {
        return RootUtils.isRoot();
    }
}
