/*
 * Drives the child lock through three message codes, each carrying a String key ("CHILDLOCK" or
 * "CHILDLOCKV2") in obj and a count in arg1. Code 5522261 puts a small icon window in the
 * bottom-end corner and posts a delayed 5522260. Code 5522260 opens ChildLockActivity, adds a
 * full-screen ChildLockOverlay for the V2 key, and then removes the icon. Code 5522263 ends the
 * lock, removes the icon and clears every pending message. The shown flag, the reused icon view
 * and the current overlay are state shared by these steps, and they are only touched from
 * handleMessage.
 */
package com.torvizo.wkhelper.childlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.torvizo.wkhelper.R;

/**
 * 儿童锁控制类.
 */
public final class ChildLockHandler extends Handler {

    private Context context;
    /**
     * True while the icon is taken to be attached; it is set even if addView failed, and it is
     * cleared when a lock starts or the icon is removed.
     */
    private boolean shown = false;
    private WindowManager windowManager;
    private View view;
    /**
     * The most recent V2 overlay, kept so that the next lock or a cancel can detach it.
     */
    private ChildLockOverlay overlay;

    public ChildLockHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        Message message;
        switch (msg.what) {
            // lock the screen now
            case 5522260:
                startChildLock(msg);
                break;
            // show the icon and schedule the lock
            case 5522261:
                // Only the first schedule adds the icon and drops pending locks; a repeat while
                // the icon is shown queues another delayed lock beside the earlier one.
                if (!shown) {
                    if (view == null) {
                        view = LayoutInflater.from(context).inflate(R.layout.child_view_icon, null);
                    }
                    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    // The icon never takes focus or touches, so the app underneath stays usable,
                    // and it keeps the screen on until the lock fires.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    layoutParams.format = PixelFormat.TRANSLUCENT;
                    // Android 8 and later accept only the application overlay from an app (overlay permission)
                    layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                    // A failed addView, such as one made without overlay permission, is ignored
                    // and scheduling continues.
                    try {
                        windowManager.addView(view, layoutParams);
                    } catch (Exception e) {

                    }
                    shown = true;
                    this.removeMessages(5522260);
                }
                // A fresh copy is needed because the incoming msg is recycled once handleMessage
                // returns.
                message = Message.obtain();
                message.obj = msg.obj;
                message.what = 5522260;
                message.arg1 = msg.arg1;
                int delayTime = 0;
                String key = (String) message.obj;
                int countdown = message.arg1;
                // obj must be a non-null String, since a switch on a null String throws
                // NullPointerException; an unknown key leaves the delay at 0, so the lock fires at
                // once.
                switch (key) {
                    case "CHILDLOCK":
                        // CHILDLOCK counts in half hours, so arg1 2 gives 2 × 1,800,000 =
                        // 3,600,000 ms, while -2 means a fixed 15 minutes, or 900,000 ms. The int
                        // product overflows when arg1 is above 1193.
                        if (countdown == -2) {
                            delayTime = 15 * 60 * 1000;
                        } else {
                            delayTime = countdown * 1000 * 60 * 30;
                        }
                        break;
                    case "CHILDLOCKV2":
                        // CHILDLOCKV2 counts in minutes, so arg1 10 gives 600,000 ms; Handler
                        // treats a negative delay as 0.
                        delayTime = countdown * 60 * 1000;
                        break;
                }
                this.sendMessageDelayed(message, delayTime);
                break;
            // cancel the lock
            case 5522263:
                key = (String) msg.obj;
                switch (key) {
                    case "CHILDLOCK":
                        this.startChildLock(msg);
                        break;
                    case "CHILDLOCKV2":
                        if (overlay != null) {
                            // Timer 3 makes the activity's message logic call finish, and the V2
                            // overlay is detached right after that.
                            Intent intent = new Intent(context, ChildLockActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("timer", 3);
                            context.startActivity(intent);
                            overlay.hide();
                        }
                        break;
                }
                removeView();
                // Clearing every callback and message drops any lock still scheduled by 5522261.
                removeCallbacksAndMessages(null);
                break;
        }
    }

    private void startChildLock(Message msg) {
        // Without a context nothing is shown, and the icon is left in place.
        if (context == null) {
            return;
        }
        String key = (String) msg.obj;
        // Calling equals on the key also requires obj to be non-null.
        if (!key.equals("CHILDLOCKV2")) {
            Intent intent = new Intent(context, ChildLockActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("timer", msg.arg1);
            context.startActivity(intent);
        } else {
            Intent it = new Intent(context, ChildLockActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("timer", msg.arg1);
            context.startActivity(it);
            // An earlier lock's overlay goes first, else nothing could remove it any more.
            if (overlay != null) {
                overlay.hide();
            }
            overlay = new ChildLockOverlay(context, msg.arg1);
            overlay.show();
        }
        // shown is cleared before the removal, so the next schedule can add the icon again even if
        // removeView fails.
        shown = false;
        removeView();
    }

    private void removeView() {
        // If no icon was ever added, windowManager is null; the resulting exception is swallowed
        // along with any removal error.
        try {
            windowManager.removeView(view);
            shown = false;
        } catch (Exception e) {

        }
    }
}
