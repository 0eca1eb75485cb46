/*
 * Displays images pushed by intent in an ImageSwitcher and applies zoom commands that arrive as
 * messages. An intent whose "w" extra is 273 loads image "i" into the switcher's next view and
 * prefetches "c1" and "c2"; an extra of 275 finishes the activity. loadListener swaps the switcher
 * for a progress spinner while a load runs and reports each result to AppContext as 1 or 0.
 * Between onResume and onPause, AppContext holds ImageHandler, which applies zoom JSON to the
 * current view, and a full wake lock is held. onStop calls AppContext.stop.
 */
package com.torvizo.wkhelper.pushscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.WeakHandler;
import com.torvizo.wkhelper.common.ZoomImageView;
import com.torvizo.wkhelper.net.AppContext;
import com.torvizo.wkhelper.widget.ImageSwitcherHelper;
import com.torvizo.wkhelper.widget.player.PlayerProgressbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows pushed images in an ImageSwitcher. It takes zoom commands through a handler that is
 * published in AppContext only while resumed.
 */
public class PushScreenImageNewActivity extends Activity {

    private ImageSwitcherHelper switcherHelper;
    private View progressLayout;
    private PlayerProgressbar progressBar;
    private DisplayImageOptions displayOptions;
    /**
     * Starts as "", so the first non-empty "i" always loads, and a repeated push of the same URL
     * is ignored.
     */
    private String currentUrl = "";
    private long lastBackTime = 0;
    private ImageHandler imageHandler;
    /**
     * Acquired in onResume and released in onPause. Wake locks are reference counted by default,
     * so every acquire must be matched by exactly one release.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags turn the screen on, keep it on, and show the activity over the keyguard when
        // the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.activity_pushscreen_image_new);
        imageHandler = new ImageHandler(this);
        // AppContext holds the handler so that zoom messages reach this activity. onPause clears
        // it and onResume sets it again.
        AppContext.getInstance().imageHandler = imageHandler;
        ImageSwitcher switcher = (ImageSwitcher) findViewById(R.id.pushscreen_imageswitcher);
        switcherHelper = new ImageSwitcherHelper(switcher);
        progressLayout = findViewById(R.id.pushscreen_progress_layout);
        progressBar = (PlayerProgressbar) findViewById(R.id.pushscreen_progress_bar);
        // Each view the switcher creates is a full-size, focusable ZoomImageView, which is what
        // the cast in ImageHandler expects.
        switcherHelper.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                ZoomImageView imageView = new ZoomImageView(PushScreenImageNewActivity.this);
                imageView.setFocusable(true);
                imageView.setClickable(true);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                return imageView;
            }
        });
        // RGB_565 takes half the memory of ARGB_8888 per pixel, and EXACTLY scales each image to
        // the target size. These options are used only for the prefetches in loadImage.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.considerExifParams(true);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.resetViewBeforeLoading(true);
        displayOptions = builder.build();
        Intent intent = getIntent();
        handleIntent(intent);
        // keeps the screen on while the activity is resumed
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyTag");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.pushscreen_two_back, Toast.LENGTH_SHORT).show();
            lastBackTime = currentTime;
        } else {
            super.onBackPressed();
        }
    }

    private void handleIntent(Intent intent) {
        // A missing extra gives 0, which matches no case, so the intent is ignored.
        int type = intent.getIntExtra("w", 0);
        switch (type) {
            case 273:
                // show image "i" and preload "c1" and "c2"
                String currentImage = intent.getStringExtra("i");
                // An empty URL, or one equal to the one already shown, skips the display step, but
                // the prefetch of c1 and c2 below still runs.
                if (!TextUtils.isEmpty(currentImage) && !currentUrl.equals(currentImage)) {
                    currentUrl = currentImage;
                    if (switcherHelper.switcher != null) {
                        switcherHelper.cancelDisplay();
                        // The image goes into the next view, and loadListener receives the results
                        // through the helper's ForwardingLoadingListener.
                        ImageView nextView = (ImageView) switcherHelper.switcher.getNextView();
                        ImageLoader.getInstance().displayImage(currentImage, nextView, switcherHelper.displayOptions, switcherHelper.new ForwardingLoadingListener(loadListener));
                    }
                }
                // c1 and c2 are only fetched, not shown, so a later push of either URL can be
                // served from the caches.
                String image1 = intent.getStringExtra("c1");
                String image2 = intent.getStringExtra("c2");
                if (!TextUtils.isEmpty(image1)) {
                    loadImage(image1);
                }
                if (!TextUtils.isEmpty(image2)) {
                    loadImage(image2);
                }
                break;
            case 275:
                finish();
                break;
        }
    }

    /**
     * The load has no target view and a null listener, so its only effect is to fill the disk and
     * memory caches that displayOptions enables.
     */
    private void loadImage(String loadUrl) {
        ImageLoader.getInstance().loadImage(loadUrl, displayOptions, null);
    }

    private ImageLoadingListener loadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // The net effect is that the switcher is hidden and the progress layout and bar are
            // shown until the load succeeds or fails.
            switcherHelper.setVisibility(View.GONE);
            if (progressBar != null) {
                progressBar.hide();
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            if (progressBar != null) {
                progressBar.show();
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // AppContext records the URI with state 0 for failure, and onLoadingComplete records
            // state 1 for success.
            AppContext.getInstance().setLoadState(imageUri, 0);
            Toast.makeText(PushScreenImageNewActivity.this, R.string.push_screen_error1, Toast.LENGTH_SHORT).show();
            // the spinner goes and the switcher shows again, with the image it had
            if (progressBar != null) {
                progressBar.hide();
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
            switcherHelper.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            AppContext.getInstance().setLoadState(imageUri, 1);
            // Hiding and then showing the switcher leaves it visible once the spinner has gone.
            switcherHelper.setVisibility(View.GONE);
            if (progressBar != null) {
                progressBar.hide();
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
            switcherHelper.setVisibility(View.VISIBLE);
        }

        // A cancelled load changes no view and records no load state.
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Applies zoom commands to the image currently shown. Messages reach it only while AppContext
     * holds it, between onResume and onPause.
     */
    public static final class ImageHandler extends WeakHandler<PushScreenImageNewActivity> {

        public ImageHandler(PushScreenImageNewActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reference can return null, and then the message is dropped.
            PushScreenImageNewActivity activity = reference.get();
            try {
                if (null != activity) {
                    // msg.obj must be a JSON string. A JSONException is caught and printed, and no
                    // zoom is applied.
                    JSONObject obj = new JSONObject((String) msg.obj);
                    // optDouble returns NaN for a missing key. For example, a message with a scale
                    // of 2.0 and both percentages at 0.5 calls animateScaleTranslate(0.5, 0.5,
                    // 2.0).
                    double zoomScale = obj.optDouble(ZoomImageView.zoomKey);
                    double centerX = obj.optDouble(ZoomImageView.xPercentKey);
                    double centerY = obj.optDouble(ZoomImageView.yPercentKey);
                    ImageSwitcherHelper helper = activity.switcherHelper;
                    if (null != helper) {
                        // The current view is the one on screen, unlike handleIntent, which loads
                        // into the next view.
                        ZoomImageView imageView = (ZoomImageView) (helper.switcher == null ? null : helper.switcher.getCurrentView());
                        if (null != imageView) {
                            imageView.animateScaleTranslate(centerX, centerY, zoomScale);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null == imageHandler) {
            imageHandler = new ImageHandler(this);
        }
        // This publishes the handler again, because onPause clears it.
        AppContext.getInstance().imageHandler = imageHandler;
        if (null != wakeLock) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the handler stops zoom messages from reaching a paused activity.
        AppContext.getInstance().imageHandler = null;
        if (null != wakeLock) {
            wakeLock.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This runs on every stop, including when another activity covers this one.
        AppContext.getInstance().stop();
    }
}
