package com.lanbezo.lc;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the screen-scaling kit's entry point (com.lanbezo.lc): it reads the real screen
 * size, against which ScreenUtil and TextSizeUtils scale sizes drawn for a 1920x1080 design.
 */
public final class LcAgent {
    static final int DESIGN_WIDTH = 1920;
    static final int DESIGN_HEIGHT = 1080;
    private static float factor;

    private LcAgent() {
    }

    public static void init(Context context) {
        factor = factorOf(context.getResources().getDisplayMetrics());
    }

    /**
     * The scale factor; before init it is taken from the system's display.
     */
    static float factor() {
        if (factor <= 0) {
            return factorOf(android.content.res.Resources.getSystem().getDisplayMetrics());
        }
        return factor;
    }

    private static float factorOf(DisplayMetrics dm) {
        // The longer side is the width, so a screen reported in portrait scales the same.
        int w = Math.max(dm.widthPixels, dm.heightPixels);
        int h = Math.min(dm.widthPixels, dm.heightPixels);
        if (w <= 0 || h <= 0) {
            return 1f;
        }
        return Math.min(w / (float) DESIGN_WIDTH, h / (float) DESIGN_HEIGHT);
    }
}
