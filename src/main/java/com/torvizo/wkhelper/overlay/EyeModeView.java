/*
 * Overlay view for eye-protection mode: it inflates its layout, keeps the root view whose
 * background carries the tint colour, and prepares WindowManager parameters for an overlay window.
 * The view does not add itself to a window; a caller has to add it along with layoutParams.
 */
package com.torvizo.wkhelper.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.util.ScreenUtils;

/**
 * 类功能描述：护眼模式窗口
 */

public final class EyeModeView extends LinearLayout {

    /** Root view */
    public View                       rootView;
    /** Window Params */
    public WindowManager.LayoutParams layoutParams;

    @SuppressLint("RtlHardcoded")
    public EyeModeView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.activity_eye_mode, this);
        rootView = findViewById(R.id.wm_root_view);
        layoutParams = new WindowManager.LayoutParams();
        // Android 8 and later accept only the application overlay from an app (overlay permission)
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.format = PixelFormat.RGBA_8888;
        // These flags let touches and key focus pass through to the apps below while the window is
        // laid out over the full screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The window takes its size from the root view's layout parameters in the inflated layout.
        layoutParams.width = rootView.getLayoutParams().width;
        layoutParams.height = rootView.getLayoutParams().height;
        // With LEFT|TOP gravity, x is set to the full screen width and y to half the screen
        // height.
        layoutParams.x = ScreenUtils.getScreenWidth(context);
        layoutParams.y = ScreenUtils.getScreenHeight(context) / 2;
    }

    @Override
    public final void setBackgroundColor(int color) {
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }
}
