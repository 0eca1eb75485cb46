/*
 * Loads images by URL into an ImageSwitcher through Universal Image Loader and switches to each
 * one once it has arrived. loadImage cancels any task bound to the visible view, then loads into
 * the hidden next view. The shared ForwardingLoadingListener calls showNext on completion, so the
 * old image stays on screen until the new bitmap is ready. Every wrapper method first checks that
 * the switcher is not null. The display options turn on memory and disk caching, EXIF orientation
 * and ARGB_8888 colour.
 */
package com.torvizo.wkhelper.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class ImageSwitcherHelper {
    /**
     * Created with a null delegate, so the callbacks forward nothing, but completion still drives
     * showNext.
     */
    private ImageLoadingListener loadingListener = new ForwardingLoadingListener(null);
    public ImageSwitcher switcher;
    public DisplayImageOptions displayOptions;

    public ImageSwitcherHelper(ImageSwitcher switcher) {
        this.switcher = switcher;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.considerExifParams(true);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        displayOptions = builder.bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    public final void setVisibility(int visibility) {
        if (switcher != null) {
            switcher.setVisibility(visibility);
        }
    }

    public final void loadImage(String url) {
        if (switcher != null) {
            cancelDisplay();

            // The next view is the one off screen, so loading into it leaves the visible image
            // untouched while the load runs.
            ImageView imgNext = (ImageView) switcher.getNextView();
            ImageLoader.getInstance().displayImage(url,
                    imgNext,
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

    public final void cancelDisplay() {
        if (switcher == null) return;
        // The visible view is wrapped in an ImageViewAware because the loader's cancel call takes
        // that wrapper. This cancels whatever task is bound to that view.
        ImageView imageView = (ImageView) switcher.getCurrentView();

        if (imageView != null)
            ImageLoader.getInstance().cancelDisplayTask(new ImageViewAware(imageView));
    }

    /**
     * Forwards loading callbacks and shows the next image once it has loaded.
     */
    public final class ForwardingLoadingListener implements ImageLoadingListener {
        private ImageLoadingListener delegate;

        public ForwardingLoadingListener(ImageLoadingListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onLoadingStarted(String imageUri, View view) {
            if (delegate != null)
                delegate.onLoadingStarted(imageUri, view);
        }

        @Override
        public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (delegate != null)
                delegate.onLoadingFailed(imageUri, view, failReason);
        }

        @Override
        public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (delegate != null)
                delegate.onLoadingComplete(imageUri, view, loadedImage);

            // Runs after the delegate, flipping the switcher to the now-filled next view with any
            // in and out animations that were set.
            switcher.showNext();
        }

        @Override
        public final void onLoadingCancelled(String imageUri, View view) {
            if (delegate != null)
                delegate.onLoadingCancelled(imageUri, view);
        }
    }
}
