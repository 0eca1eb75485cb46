/*
 * Lazily creates one shared window description for a small tip view shown at the bottom centre of
 * the screen. getInstance checks for an instance twice, the second time while holding the class
 * lock. The constructor keeps the application context rather than the caller's, and prepares
 * wrap-content, translucent layout parameters. dismiss removes tipView through the window manager,
 * and DismissHandler calls it when it receives message 1.
 */
package com.torvizo.wkhelper.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvizo.wkhelper.WeakHandler;

/**
 * 浮动窗口
 */
public class FloatingWindow {

    public Context appContext;
    public TextView tipView;
    public WindowManager.LayoutParams layoutParams;
    public DismissHandler handler;
    private static FloatingWindow instance;

    public static FloatingWindow getInstance(Context context) {
        if (instance == null)
            synchronized (FloatingWindow.class) {
                if (instance == null)
                    instance = new FloatingWindow(context);
            }

        return instance;
    }

    private FloatingWindow(Context context) {
        this.appContext = context.getApplicationContext();
        handler = new DismissHandler(this);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable and not touch modal, so keys and touches outside the tip still go to
        // whatever lies beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    }

    public final void dismiss() {
        if (appContext != null && tipView != null) {
            // WindowManager.removeView throws for a view that is not attached, so the exception is
            // caught and only printed.
            try {
                ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE))
                        .removeView(tipView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final class DismissHandler extends WeakHandler<FloatingWindow> {
        public DismissHandler(FloatingWindow window) {
            super(window);
        }

        @Override
        public final void handleMessage(Message message) {
            // If get returns null because the window is gone, the message is dropped.
            FloatingWindow tipWindow = reference.get();
            if (tipWindow != null) {
                if (message.what == 1)
                    tipWindow.dismiss();
            }
        }
    }

}
