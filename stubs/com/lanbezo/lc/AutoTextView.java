package com.lanbezo.lc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the screen-scaling kit's AutoTextView (com.lanbezo.lc): the plain TextView, as
 * layouts create it.
 */
public class AutoTextView extends TextView {
    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
