package com.lanbezo.lc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the screen-scaling kit's AutoImageView (com.lanbezo.lc): the plain ImageView, as
 * layouts create it.
 */
public class AutoImageView extends ImageView {
    public AutoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
