package com.torvizo.wkhelper.controller.ime;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.torvizo.wkhelper.controller.Controller;
import com.torvizo.wkhelper.controller.shell.ShellControlModule;
import com.torvizo.wkhelper.util.DeviceConfig;
import com.torvizo.wkhelper.util.PackageUtils;
import com.torvizo.wkhelper.util.PrefsUtils;
import com.torvizo.wkhelper.util.TopActivityHelper;

public class ImeControlModule extends Controller {
    private boolean showConfirm = false;
    private Controller shellModule = null;
    private Context context;

    private AudioManager audioManager = null;
    private boolean inputAppActive = false;
    private boolean volumeBugOnDevice;

    @Override
    public final boolean isAvailable(Context context) {
        this.context = context;

        volumeBugOnDevice = DeviceConfig.hasVolumeBug();

        if ((DeviceConfig.imeTipsTv || DeviceConfig.imeTipsBox)
                && !PackageUtils.isImeEnabled(this.context)
                && PrefsUtils.getBoolean(this.context, "imetips", true)) {
            showConfirm = true;
        } else if (PackageUtils.isImeEnabled(context)) {
            shellModule = new ShellControlModule();
            if (!shellModule.isAvailable(context)) {
                shellModule = null;
            }
            String topPackage = TopActivityHelper.getTopPackageName(this.context);
            inputAppActive =
                    !TextUtils.isEmpty(topPackage) && topPackage.contains("com.app.wkinput");
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final Controller create(Context context) {
        if (showConfirm) {
            Intent intent = new Intent(this.context, WKImeConfirmDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
        return this;
    }

    @Override
    public final void attach(Context context) {
    }

    @Override
    public final String getName() {
        return "ImeControlModule";
    }

    @Override
    public final boolean isActive() {
        return PackageUtils.isImeEnabled(context);
    }

    @Override
    public final void dispatchKey(int device, int keyCode, int flags) {
        dispatchKey(keyCode, KeyEvent.ACTION_DOWN);
        dispatchKey(keyCode, KeyEvent.ACTION_UP);
    }

    @Override
    public final void dispatchTouch(int device, int x, int y) {
        if (shellModule != null) {
            shellModule.dispatchTouch(device, x, y);
        }
    }

    @Override
    public final void dispatchScroll(int device, int keyCode, int action) {
        if (action == 1) {
            dispatchKey(keyCode, KeyEvent.ACTION_DOWN);
        } else {
            dispatchKey(keyCode, KeyEvent.ACTION_UP);
        }
    }

    @Override
    public final void stop() {
    }

    private void dispatchKey(int keyCode, int action) {

        if (audioManager == null && context != null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        boolean volumeBug =
                volumeBugOnDevice || (context != null && PrefsUtils.getBoolean(context,
                        "ime_control_volume_has_problem", false));

        if (audioManager != null && (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && !volumeBug) {
            // one step a press: the key's up changes nothing
            if (action != KeyEvent.ACTION_DOWN) {
                return;
            }
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, currentVolume - 1,
                            AudioManager.FLAG_SHOW_UI);
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, currentVolume + 1,
                            AudioManager.FLAG_SHOW_UI);
                    break;
            }
        } else {
            Intent intent = new Intent("com.torvizo.ime.key_event");
            intent.putExtra("keycode", keyCode);
            intent.putExtra("action", action);

            if (context != null) {
                if (inputAppActive) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        context.sendBroadcast(intent);
                    }
                } else {
                    context.sendBroadcast(intent);
                }
            }
        }
    }
}
