package com.torvizo.wkhelper.controller.shell;

import android.content.Context;

import com.torvizo.shell.RootShell;
import com.torvizo.wkhelper.controller.Controller;
import com.torvizo.wkhelper.util.PoolAsyncTask;

public class ShellControlModule extends Controller {

    private static boolean active = false;

    @Override
    public final boolean isAvailable(Context context) {
        // 测试root
        boolean hasRoot = RootShell.open() != null;
        RootShell.close();
        return hasRoot;
    }

    @Override
    public final Controller create(Context context) {
        active = true;
        return this;
    }

    @Override
    public final void attach(Context context) {
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void dispatchKey(int device, final int keyCode, int flags) {
        PoolAsyncTask.executeRunnable(new Runnable() {

            @Override
            public void run() {
                RootShell.execute("input keyevent " + keyCode);
            }
        });
    }

    @Override
    public final void dispatchTouch(int device, final int x, final int y) {
        PoolAsyncTask.executeRunnable(new Runnable() {

            @Override
            public void run() {
                RootShell.execute("input touchscreen tap " + x + " " + y);
            }
        });
    }

    @Override
    public final void dispatchScroll(int device, int keyCode, int action) {
        // "input keyevent" injects a whole press: the key's down gives it, its up nothing
        if (action == 1) {
            dispatchKey(device, keyCode, 0);
        }
    }

    @Override
    public final void stop() {
        RootShell.close();
        active = false;
    }

    @Override
    public final String getName() {
        return "ShellControlModule";
    }
}
