package com.torvizo.wkhelper.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.torvizo.wkhelper.RemoteService;
import com.torvizo.wkhelper.net.AppContext;
import com.torvizo.wkhelper.common.MessageUtil;
import com.torvizo.wkhelper.common.Packet;
import com.torvizo.wkhelper.controller.cursor.CursorView;
import com.torvizo.wkhelper.controller.ime.ImeController;
import com.torvizo.wkhelper.controller.keylayout.TouchController;
import com.torvizo.wkhelper.controller.protocol.ProtocolController;
import com.torvizo.wkhelper.util.ActionChecker;
import com.torvizo.wkhelper.util.TvDeviceHelper;

public final class ControllerManager implements Handler.Callback, AppContext.PacketListener {

    public Controller controller;
    private Handler handler = null;
    private KeyReleaser keyReleaser = null;
    private int lastHeldKey = 0;
    private Context context;
    private boolean loading = false;

    private CursorOverlay overlay;
    private int screenWidth;
    private int screenHeight;
    private static String currentName = "";

    @SuppressLint("NewApi")
    public ControllerManager(Context context) {
        this.context = context;
        overlay = new CursorOverlay();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        handler = new Handler(this);
        keyReleaser = new KeyReleaser();
        new ControllerLoader().start();

        Point screenSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            wm.getDefaultDisplay().getSize(screenSize);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } else {
            Display d = wm.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }
    }

    public void setContext(Context context) {
        this.context = context;
        if (!loading) {
            new ControllerLoader().start();
        }
    }

    public boolean isControllerReady() {
        return (controller != null && controller.isActive());
    }

    public Controller getController() {
        return controller;
    }

    @Override
    public void onPacket(Packet packet) {
        if (!isControllerReady()) {
            return;
        }
        if (MessageUtil.isKeyPacket(packet)) {
            if (packet.param2 == 0) {
                if (packet.param1 == KeyEvent.KEYCODE_HOME && handleHome()) {
                    return;
                }
                controller.dispatchKey(packet.operation, packet.param1, packet.param2);
            } else {
                controller.dispatchScroll(packet.operation, packet.param1, packet.param2);
                if (lastHeldKey != packet.param1 && controller != null) {
                    controller.dispatchScroll(RemoteService.OP_KEY, lastHeldKey, 2);
                    lastHeldKey = packet.param1;
                }
                keyReleaser.setKeyCode(packet.param1);
                handler.removeCallbacks(keyReleaser);
                handler.postDelayed(keyReleaser, 500);
            }
        } else if (MessageUtil.isTouchPacket(packet)) {
            float x = Float.intBitsToFloat(packet.param1);
            float y = Float.intBitsToFloat(packet.param2);
            int touched = MessageUtil.bytesToInt(packet.data);

            if (controller instanceof TouchController) {
                controller.dispatchTouch(
                        packet.operation,
                        (int) (x * screenWidth), (int) (y * screenHeight));
            } else if (controller instanceof ProtocolController && ((ProtocolController) controller).isActive2()) {
                controller.dispatchTouch(
                        packet.operation,
                        (int) x, (int) y);
            } else {
                if (touched > 0) {
                    overlay.moveTo(x, y, touched);
                }
            }
        } else {
            if (RemoteService.OP_CLICK == packet.operation) {
                controller.dispatchTouch(packet.operation, overlay.getX(), overlay.getY());
            }
        }
    }

    private boolean handleHome() {
        if (context != null) {
            if (TvDeviceHelper.isHisense && ActionChecker.handleAction("com.hisense.action.HOME", context)) {
                return true;
            }
            if (controller != null && controller instanceof ImeController) {
                if (!TvDeviceHelper.isHisense && !TvDeviceHelper.isJamdeo) {
                    // 输入法模式下通过系统HOME Intent回到桌面
                    Intent mLaunchIntent = new Intent(Intent.ACTION_MAIN);
                    mLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mLaunchIntent.addCategory(Intent.CATEGORY_HOME);

                    try {
                        context.startActivity(mLaunchIntent);
                        return true;
                    } catch (Exception ignore) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public void release() {
        if (controller != null) {
            controller.stop();
            loading = false;
            controller = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.obj != null && msg.obj instanceof Controller) {
            Controller loaded = (Controller) msg.obj;
            if (controller != null) {
                controller.stop();
            }
            controller = loaded;
            controller.attach(context);
            currentName = controller.getName();
        }
        loading = false;
        return false;
    }

    final class ControllerLoader extends Thread {
        public ControllerLoader() {
            loading = true;
        }

        public void run() {
            Message msg = Message.obtain();
            Controller ctrl;

            for (Class<? extends Controller> clazz : Controller.controllerClasses) {
                try {
                    ctrl = clazz.newInstance();
                    if (ctrl.isAvailable(context)) {
                        msg.obj = ctrl.create(context);
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    try {
                        CrashReport.postCatchedException(e);
                    } catch (Throwable ex) {
                        // do nothing
                    }
                }
            }

            msg.obj = null;
            handler.sendMessage(msg);
        }
    }

    final class CursorOverlay {
        private CursorView cursorView;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        boolean attached;
        private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        private Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (windowManager != null && attached) {
                    try {
                        windowManager.removeView(getOrCreateView());
                    } catch (Exception ignore) {
                    }
                }
                attached = false;
            }
        };
        private Handler handler = new Handler();

        public void moveTo(float x, float y, int keyStatus) {
            showWindow();
            if (cursorView != null) {
                cursorView.moveBy(x, y, keyStatus);
            }
        }

        public int getX() {
            return cursorView != null ? (int) cursorView.getCursorX() : 0;
        }

        public int getY() {
            return cursorView != null ? (int) cursorView.getCursorY() : 0;
        }

        private void showWindow() {
            if (!attached) {
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                layoutParams.format = PixelFormat.TRANSLUCENT;
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                if (windowManager != null) {
                    try {
                        windowManager.addView(getOrCreateView(), layoutParams);
                    } catch (Exception ignore) {
                    }
                    attached = true;
                }
            }
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 3000);
        }

        View getOrCreateView() {
            if (cursorView == null) {
                cursorView = new CursorView(context);
            }
            return cursorView;
        }
    }

    final class KeyReleaser implements Runnable {
        private int keyCode;
        private int action;

        public void setKeyCode(int keyCode) {
            this.keyCode = keyCode;
            action = 2;
        }

        @Override
        public void run() {
            if (controller != null) {
                controller.dispatchScroll(RemoteService.OP_KEY, keyCode, action);
            }
        }
    }

    public static String getCurrentName() {
        return currentName;
    }
}
