package com.torvizo.wkhelper.screensaver;

/**
 * Holds the one listener that wants to hear when the screensaver switch's state changes. The
 * listener is a plain field: a screen sets it while it is shown and clears it when it leaves.
 */
public final class ScreenSaverManager {
    private static ScreenSaverManager instance;

    public ScreenSaverListener listener;

    private ScreenSaverManager() {
    }

    public static synchronized ScreenSaverManager getInstance() {
        if (instance == null) {
            instance = new ScreenSaverManager();
        }
        return instance;
    }

    public interface ScreenSaverListener {
        void onChanged();
    }
}
