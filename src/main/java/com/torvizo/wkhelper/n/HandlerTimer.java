package com.torvizo.wkhelper.n;

import android.os.Handler;
import android.util.Log;

public final class HandlerTimer {
    Handler handler;
    int intervalMs;
    Callback callback;
    private boolean running;

    Runnable tickTask = new Runnable() {
        @Override
        public final void run() {
            if (callback != null) {
                callback.onTick();
            }
            handler.postDelayed(tickTask, intervalMs);
        }
    };

    public HandlerTimer(Handler h) {
        if (h != null) {
            handler = h;
        } else {
            handler = new Handler();
        }
        running = false;
    }

    public final void start() {
        if (intervalMs < 100) {
            Log.w("HandlerTimer", "repeat interval too small, setting it to 100ms");
            intervalMs = 100;
        }
        if (!running) {
            handler.postDelayed(tickTask, intervalMs);
        }
        running = true;
    }

    public interface Callback {
        void onTick();
    }

}
