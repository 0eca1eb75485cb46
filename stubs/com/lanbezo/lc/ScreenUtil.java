package com.lanbezo.lc;

/**
 * Stand-in for the screen-scaling kit's size helper (com.lanbezo.lc):
 * turns a size in pixels of the 1920x1080 design into pixels of this screen.
 */
public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static int scale(int designPx) {
        return Math.round(designPx * LcAgent.factor());
    }
}
