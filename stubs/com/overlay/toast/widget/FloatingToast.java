package com.overlay.toast.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the floating ("super") toast library (com.overlay.toast.widget): shows the given
 * view in an overlay window of its own through WindowManager, over whatever app is in front, and
 * removes it after the duration (0: until dismiss is called). A touch on the view calls
 * onClickListener. The window takes no key focus, so the remote keeps driving the app in front.
 */
public class FloatingToast {
    private static final String TAG = "FloatingToast";

    public View contentView;
    public OnToastClickListener onClickListener;

    private final WindowManager windowManager;
    private final int durationMs;
    private final String tag;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean showing;

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private FloatingToast(Context context, View view, int durationMs, String tag) {
        this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.contentView = view;
        this.durationMs = durationMs;
        this.tag = tag;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick();
                }
            }
        });
    }

    public static FloatingToast make(Context context, View view, int durationMs, String tag) {
        return new FloatingToast(context, view, durationMs, tag);
    }

    @SuppressWarnings("deprecation")
    public void show() {
        if (showing) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.y = 80;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.setTitle(tag);
        windowManager.addView(contentView, params);
        showing = true;
        Log.i(TAG, "show " + tag);
        if (durationMs > 0) {
            handler.postDelayed(dismissRunnable, durationMs);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        if (!showing) {
            return;
        }
        showing = false;
        windowManager.removeViewImmediate(contentView);
        Log.i(TAG, "dismiss " + tag);
    }

    public boolean isShowing() {
        return showing;
    }

    public interface OnToastClickListener {
        void onClick();
    }
}
