package com.torvizo.wkhelper;

import android.content.Context;

import com.torvizo.wkhelper.util.SystemUtils;

public abstract class BaseModule {

    /**
     * Holds the application context, so a module never keeps an activity alive.
     */
    protected Context context;

    /**
     * Runs on every run call, before the install check.
     */
    public abstract void onPrepare();

    public abstract void onReady();

    /** Always prepares; calls onReady only when the given package is installed. */
    public final void run(Context context, String checkInstallApp) {
        this.context = context.getApplicationContext();

        onPrepare();

        if (!SystemUtils.isPackageAbsent(context, checkInstallApp)) {
            onReady();
        }
    }
}
