package com.torvizo.wkhelper.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.d.a.b.d_2;

public final class ImageSwitcherHelper {
    /**
     * With a null delegate, only the bitmap callback has an effect: it flips the switcher.
     */
    private com.d.a.b.f.a_2 loadingListener = new ForwardingLoadingListener(null);
    public ImageSwitcher switcher;
    public com.d.a.b.c_2 displayOptions;

    /**
     * The display options are built once here and reused for every loadImage call.
     */
    public ImageSwitcherHelper(ImageSwitcher switcher) {
        this.switcher = switcher;
        com.d.a.b.c_2.a_2 builder = new com.d.a.b.c_2.a_2();
        builder.m = true;
        builder.i = true;
        builder.h = true;
        displayOptions = builder.a(Bitmap.Config.ARGB_8888).a();
    }

    public final void setVisibility(int visibility) {
        if (switcher != null) {
            switcher.setVisibility(visibility);
        }
    }

    /**
     * Targets the hidden next view, so the current image stays on screen until showNext brings the
     * new one in. Does nothing without a switcher.
     */
    public final void loadImage(String url) {
        if (switcher != null) {
            cancelDisplay();

            ImageView imgCurrent = (ImageView) switcher.getNextView();
            d_2.a().a(url,
                    imgCurrent,
                    displayOptions,
                    loadingListener);
        }
    }

    public final void setFactory(ViewSwitcher.ViewFactory factory) {
        if (switcher != null) {
            switcher.setFactory(factory);
        }
    }

    public final void setInAnimation(Animation anim) {
        if (switcher != null)
            switcher.setInAnimation(anim);
    }

    public final void setOutAnimation(Animation anim) {
        if (switcher != null)
            switcher.setOutAnimation(anim);
    }

    /**
     * Runs before every load. It does nothing while the switcher has no current view, for example
     * before a factory has created the views.
     */
    public final void cancelDisplay() {
        if (switcher == null) return;
        ImageView imageView = (ImageView) switcher.getCurrentView();

        if (imageView != null)
            d_2.a().c.b(new com.d.a.b.e.b_2(imageView));
    }

    /**
     * Forwards loading callbacks and shows the next image once it has loaded.
     */
    public final class ForwardingLoadingListener implements com.d.a.b.f.a_2 {
        private com.d.a.b.f.a_2 delegate;

        public ForwardingLoadingListener(com.d.a.b.f.a_2 delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void a(String imageUri, View view) {
            if (delegate != null)
                delegate.a(imageUri, view);
        }

        @Override
        public final void a(String imageUri, View view, com.d.a.b.a.b_2 failReason) {
            if (delegate != null)
                delegate.a(imageUri, view, failReason);
        }

        /**
         * Delegate first, then flip, so the delegate sees the bitmap before the switch animation
         * starts.
         */
        @Override
        public final void a(String imageUri, View view, Bitmap loadedImage) {
            if (delegate != null)
                delegate.a(imageUri, view, loadedImage);

            switcher.showNext();
        }
    }
}
