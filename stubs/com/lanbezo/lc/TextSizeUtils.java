package com.lanbezo.lc;

/**
 * Stand-in for the screen-scaling kit's text size helper (com.lanbezo.lc): a text size in pixels
 * of the 1920x1080 design, in pixels of this screen.
 */
public final class TextSizeUtils {
    private TextSizeUtils() {
    }

    public static float adjustSize(float designPx) {
        return designPx * LcAgent.factor();
    }
}
