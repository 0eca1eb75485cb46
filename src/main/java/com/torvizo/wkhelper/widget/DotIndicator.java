/*
 * Fills a LinearLayout with one dot image per page and marks the current page by switching image
 * levels. The constructor builds the dots at once. After that, setCurrentIndex resets every dot to
 * level 0 and raises the chosen one to level 1.
 */
package com.torvizo.wkhelper.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvizo.wkhelper.R;

public final class DotIndicator {
    private int marginStart = 6;
    private int marginEnd = 6;
    private Context context;
    private int count;
    private int dotDrawable;
    private LinearLayout container;

    public DotIndicator() {
    }

    public DotIndicator(Context context, LinearLayout container, int count) {
        this.container = container;
        this.count = count;
        this.context = context;

        createDots();
    }

    /**
     * Removing old views first keeps a rebuild from stacking dots. A count of 1 makes the row
     * invisible, but it still takes up its space.
     */
    private DotIndicator createDots() {
        container.removeAllViews();

        if (count == 1) {
            container.setVisibility(View.INVISIBLE);
        }
        for (int i = 1; i <= count; i++) {
            ImageView imageView = generateImageView();
            container.addView(imageView);
        }
        return this;
    }

    private ImageView generateImageView() {
        ImageView imageView = new ImageView(context);
        // A dotDrawable of zero means no custom drawable was chosen, so the bundled one is used.
        imageView.setImageResource(dotDrawable != 0 ? dotDrawable : R.drawable.xml_add_point);
        imageView.setImageLevel(0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
        layoutParams.setMargins(marginStart, 0, marginEnd, 0);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * An index at or past the child count is ignored. With 3 dots, index 1 gives levels 0,1,0,
     * while index 3 changes nothing.
     */
    public final DotIndicator setCurrentIndex(int index) {
        // reset
        if (container.getChildCount() > index) {
            for (int i = 0; i < container.getChildCount(); i++) {
                ImageView imgDot = (ImageView) container.getChildAt(i);
                imgDot.setImageLevel(0);
            }

            ImageView imgCurrent = (ImageView) container.getChildAt(index);
            if (imgCurrent != null)
                imgCurrent.setImageLevel(1);
        }
        return this;
    }
}
