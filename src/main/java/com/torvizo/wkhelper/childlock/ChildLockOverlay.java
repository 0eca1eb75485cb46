/*
 * Builds a full-screen window from the same layout as the lock activity and attaches it directly
 * through WindowManager, so it covers whatever app is in front. The constructor fills in the title
 * for a countdown, show() attaches the view once, and hide() detaches it. The attached flag
 * records which of those two calls last succeeded.
 */
package com.torvizo.wkhelper.childlock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvizo.wkhelper.R;

public final class ChildLockOverlay {
    private View view;
    private Context context;
    private WindowManager windowManager;
    private boolean attached;

    @SuppressLint("InflateParams")
    public ChildLockOverlay(Context context, int countdown) {
        // With a null context every field stays null, and a later show() throws when it reads
        // context.
        if (context == null) {
            return;
        }

        this.context = context;

        view = LayoutInflater.from(this.context).inflate(R.layout.view_child_lock, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_childlock_msg);
        TextView prompt = (TextView) view.findViewById(R.id.prompt);
        prompt.setText(this.context.getString(R.string.vision_press_anykeyback2));

        switch (countdown) {
            case -1:
                // attached is still false here, so hide() returns without changing anything and
                // the title keeps its layout text.
                hide();
                break;
            case 0:
                tvTitle.setText(this.context.getString(R.string.vision_protect_view_msg));
                break;
            default:
                // Any other value is put into the format string, for example 15.
                tvTitle.setText(String.format(this.context.getString(R.string.vision_protect_act_msg15), countdown));
                break;
        }
    }

    public final void show() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Without FLAG_NOT_FOCUSABLE this window takes key focus, unlike the handler's small icon.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        // Android 8 and later accept only the application overlay from an app (overlay permission)
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // Guards against adding the same view twice, which WindowManager rejects.
        if (!attached) {
            try {
                windowManager.addView(view, layoutParams);
                attached = true;
            } catch (Exception e) {
                attached = false;
            }
        }
    }

    public final void hide() {
        if (view != null && attached) {
            try {
                windowManager.removeView(view);
                attached = false;
            } catch (Exception e) {
                // After a failed removal the view still counts as attached, so a later hide()
                // tries again.
                attached = true;
            }
        }
    }
}
