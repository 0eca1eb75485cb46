/*
 * Wakes the screen and closes itself at once: onCreate takes a dim-screen wake lock whose
 * acquisition turns the display on, releases it straight away, then finishes.
 */
package com.torvizo.wkhelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

/**
 * 唤醒屏幕后立即关闭的Activity
 */
public class BootActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the activity only finishes.
        if (powerManager != null) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            wakeLock.acquire();
            wakeLock.release();
        }
        finish();
    }
}
