package com.torvizo.wkhelper.utils.system;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the device's privileged (silent) installer: on the boxes that have one it is a
 * system service that installs an APK without asking. This builds the request for that service;
 * where no such service exists, starting it fails and the caller falls back to the system
 * package installer.
 */
public final class SilentInstaller {

    public static final String ACTION_SILENT_INSTALL = "com.torvizo.wkhelper.action.SILENT_INSTALL";

    private SilentInstaller() {
    }

    public static Intent createInstallIntent(File apkFile, String packageName) {
        if (apkFile == null || !apkFile.exists()) {
            return null;
        }
        Intent intent = new Intent(ACTION_SILENT_INSTALL);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.putExtra("packagename", packageName);
        return intent;
    }
}
