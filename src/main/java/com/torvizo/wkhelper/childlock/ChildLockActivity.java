/*
 * Shows a full-screen lock page whose message depends on the integer "timer" extra, both when it
 * is created and on each new intent. It closes itself on any key press and whenever it is paused.
 * A background image URL stored under "childlockbg" is loaded through the shared ImageLoader. When
 * the image is not yet on disk, a loading listener keeps the lock layout visible until the image
 * arrives and then cross-fades to it. The visible flag, which onResume sets and onPause clears,
 * stops that fade once the page has left the screen.
 */
package com.torvizo.wkhelper.childlock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.util.PrefsUtils;

import java.io.File;

public class ChildLockActivity extends Activity {

    /**
     * Lock layout that is shown when no background image is set, while one downloads, or when
     * loading fails.
     */
    private View lockRootView;
    private ImageView bgImageView;
    /**
     * True only between onResume and onPause; the load listener reads it to skip animating a page
     * that is already finishing.
     */
    private boolean visible;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_child_lock);
        // Images are cached in memory and on disk, so a later launch finds the file through
        // getDiskCache and skips the listener; RGB_565 uses half the bitmap memory of ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        DisplayImageOptions options = builder.build();
        ((TextView) findViewById(R.id.prompt)).setText(getString(R.string.vision_press_anykeyback));
        // A missing extra gives 0, which matches no case in showTimerMessage and leaves the
        // message text as the layout defines it.
        showTimerMessage((TextView) findViewById(R.id.tv_childlock_msg), getIntent().getIntExtra("timer", 0));

        lockRootView = findViewById(R.id.ll_child_lock_root);

        bgImageView = (ImageView) findViewById(R.id.img_child_lock_bg);
        String url = PrefsUtils.getString(this, "childlockbg");
        if (!TextUtils.isEmpty(url)) {
            // A file already in the disk cache is displayed without the listener, so the lock
            // layout is not switched on here and no fade runs.
            File cachedFile = ImageLoader.getInstance().getDiskCache().get(url);
            if (cachedFile != null && cachedFile.exists()) {
                bgImageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(url, bgImageView, options);
            } else {
                ImageLoader.getInstance().displayImage(url, bgImageView, options, imageLoadListener);
            }
        } else {
            lockRootView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Used only for uncached images: it shows the lock layout while the image downloads, falls
     * back to that layout on failure, and cross-fades to the image on success.
     */
    private ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
            if (lockRootView != null) {
                lockRootView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            if (lockRootView != null) {
                lockRootView.setVisibility(View.VISIBLE);
            }
            if (bgImageView != null) {
                bgImageView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // After onPause the activity is already finishing, so the fade is skipped and the lock
            // layout stays as it is.
            if (!visible)
                return;
            if (lockRootView != null) {
                Animation animation = AnimationUtils.loadAnimation(ChildLockActivity.this, R.anim.home_bg_fade_out);
                lockRootView.startAnimation(animation);
                lockRootView.setVisibility(View.GONE);
            }
            bgImageView.setVisibility(View.VISIBLE);
            if (bgImageView != null) {
                Animation animation = AnimationUtils.loadAnimation(ChildLockActivity.this, R.anim.home_bg_fade_in);
                bgImageView.startAnimation(animation);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
        finish();
    }

    /**
     * The values follow the handler's message arg1. For example, timer 2 puts "一" into the format
     * placeholder and timer -2 puts 15; timer 3 closes the page instead of showing text, and any
     * other value changes nothing.
     */
    private void showTimerMessage(TextView textView, int timer) {
        switch (timer) {
            case 1:
                textView.setText(String.format(getString(R.string.vision_protect_act_msg), "半"));
                break;
            case 2:
                textView.setText(String.format(getString(R.string.vision_protect_act_msg), "一"));
                break;
            case 3:
                finish();
                break;
            case -2:
                textView.setText(String.format(getString(R.string.vision_protect_act_msg15), 15));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key ends the lock, and the event still goes on to the default handling afterwards.
        finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reuses the same message logic, so an intent with timer 3 delivered here closes the
        // running page.
        showTimerMessage((TextView) findViewById(R.id.tv_childlock_msg), intent.getIntExtra("timer", 0));
    }
}
