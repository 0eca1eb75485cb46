package com.torvizo.wkhelper.controller.shell;

import android.content.Context;

import com.torvizo.shell.RootShell;
import com.torvizo.wkhelper.controller.BaseController;
import com.torvizo.wkhelper.util.PoolAsyncTask;

public class ShellControlModule extends BaseController {

    private static boolean active = false;

    @Override
    public final boolean initialize(Context context) {
        // 测试root
        Boolean hasRoot = RootShell.open() != null;
        RootShell.close();
        return hasRoot;
    }

    @Override
    public final BaseController start(Context context) {
        active = true;
        return this;
    }

    @Override
    public final void release(Context context) {
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void sendKey(int device, final int keyCode, int flags) {
        PoolAsyncTask.executeRunnable(new Runnable() {

            @Override
            public void run() {
                RootShell.execute("input keyevent " + keyCode);
            }
        });
    }

    @Override
    public final void sendTap(int device, final int x, final int y) {
        PoolAsyncTask.executeRunnable(new Runnable() {

            @Override
            public void run() {
                RootShell.execute("input touchscreen tap " + x + " " + y);
            }
        });
    }

    @Override
    public final void sendKeyWithAction(int device, int keyCode, int action) {
        if (action == 1) {
            sendKey(device, keyCode, 0);
        } else {
            sendKey(device, keyCode, 1);
        }
    }

    @Override
    public final void stop() {
        RootShell.close();
        active = false;
    }

    @Override
    public final String getModuleName() {
        return "ShellControlModule";
    }
}
