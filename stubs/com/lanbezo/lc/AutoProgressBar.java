package com.lanbezo.lc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the screen-scaling kit's AutoProgressBar (com.lanbezo.lc): the plain ProgressBar, as
 * layouts create it.
 */
public class AutoProgressBar extends ProgressBar {
    public AutoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
