/*
 * Holds the eye-mode overlay view and a WindowManager fetched on first use; the context passed on
 * that first call supplies the instance that every later call returns.
 */
package com.torvizo.wkhelper.overlay;

import android.content.Context;
import android.view.WindowManager;

/**
 * 界面管理
 */
public final class WindowHelper {

    /** 护眼模式窗口 */
    public EyeModeView eyeModeView;

    /** WindowManager */
    private WindowManager windowManager;

    /** 获得WindowManager */
    public final WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

}
