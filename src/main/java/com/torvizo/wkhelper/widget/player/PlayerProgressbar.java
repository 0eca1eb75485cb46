package com.torvizo.wkhelper.widget.player;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvizo.wkhelper.R;

/**
 * The player's loading spinner: the layout progress_bar_layout, whose image turns while shown.
 */
public class PlayerProgressbar extends FrameLayout {
    private ImageView imageView;

    public PlayerProgressbar(Context context) {
        this(context, null);
    }

    public PlayerProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.progress_bar_layout, this, true);
        imageView = (ImageView) findViewById(R.id.progress_bar_imageview);
    }

    public void show() {
        setVisibility(VISIBLE);
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public void hide() {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        setVisibility(GONE);
    }
}
