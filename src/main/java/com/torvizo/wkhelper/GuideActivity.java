/*
 * Shows a looping slideshow of guide images next to a QR code and its description. onCreate binds
 * the views, fills the QR area from saved preferences, then requests the guide config. The config
 * callback builds a ring of slides, shows the first image, creates the dot indicator and starts
 * the timer. GuideHandler performs every slide change and re-arms the auto-play timer each time,
 * while D-pad left and right queue an immediate move and D-pad up closes the page. At most one
 * slide message is ever pending, because every scheduling call first removes all three message
 * kinds.
 */
package com.torvizo.wkhelper;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkhelper.util.MainGuideUtils;
import com.torvizo.wkhelper.util.PrefsUtils;
import com.torvizo.wkhelper.widget.DotIndicator;
import com.torvizo.wkhelper.widget.ImageSwitcherHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面，轮播图片并显示二维码
 */
public class GuideActivity extends BaseActivity {

    private LinearLayout pointLayout;

    private ImageSwitcher imageSwitcher;
    private ImageView qrCodeView;
    private TextView descriptionView;

    //图片切换管理器，负责切换图片
    private ImageSwitcherHelper imageController;

    private GuideHandler handler;

    private MainGuideUtils.GuideConfig config;

    private List<GuideSlide> slides;

    private int currentIndex;

    /**
     * Used until the config arrives; the callback then replaces it with the config's interval,
     * never below 5000 ms.
     */
    private int autoPlayIntervalMs = 5000;

    //加载配置文件的回调
    private MainGuideUtils.GuideCallback configCallback = new MainGuideUtils.GuideCallback() {
        @Override
        public void onResult(int error, MainGuideUtils.GuideConfig result) {
            // An absent or invalid config closes the page. Key-triggered messages sent before this
            // point find slides null and do nothing.
            if (result == null || !result.isValid()) {
                finish();
                return;
            }

            config = result;

            slides = new ArrayList<>();
            // Each slide links to its neighbours with wrap-around. For three images, slide 0 has
            // prev 2 and next 1, and slide 2 has next 0; a single image links to itself both ways.
            for (int i = 0; i < result.rollImages.size(); i++) {
                int count = result.rollImages.size();
                GuideSlide slide = new GuideSlide();
                slide.imageUrl = result.rollImages.get(i);
                slide.prevIndex = i - 1;
                slide.nextIndex = i + 1;
                if (i == 0) {
                    slide.prevIndex = count - 1;
                }
                if (i == count - 1) {
                    slide.nextIndex = 0;
                }
                slides.add(slide);
            }

            // Converts seconds to milliseconds with a floor: an interval of 3 gives 3000, which is
            // raised to 5000, while 8 gives 8000.
            autoPlayIntervalMs = result.interval * 1000;
            if (autoPlayIntervalMs < 5000) {
                autoPlayIntervalMs = 5000;
            }

            //从索引0开始显示
            currentIndex = 0;
            ImageSwitcherHelper controller = imageController;
            String imageUrl = config.rollImages.get(currentIndex);
            // The first image goes straight into the switcher's current view without animation,
            // after cancelling any display already in progress on it.
            if (controller.switcher != null) {
                controller.cancelDisplay();
                ImageView currentView = (ImageView) controller.switcher.getCurrentView();
                ImageLoader.getInstance().displayImage(imageUrl, currentView, controller.displayOptions);
            }

            // Built only here, after slides exist, because the handler updates it on every slide
            // change.
            pointIndicator = new DotIndicator(GuideActivity.this, pointLayout, slides.size());
            pointIndicator.setCurrentIndex(currentIndex);

            //开始动图轮播
            scheduleAutoPlay();

        }
    };
    private DotIndicator pointIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_act);

        qrCodeView = findViewById(R.id.guide_qr_code);
        descriptionView = findViewById(R.id.guide_qr_description);
        imageSwitcher = findViewById(R.id.guide_switcher_image);
        pointLayout = findViewById(R.id.guide_point);

        onUpdateUi();

        imageController = new ImageSwitcherHelper(imageSwitcher);
        //动图轮播的工厂，创建具体的显示图片的View
        imageController.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return LayoutInflater.from(GuideActivity.this).inflate(R.layout.home_image, imageController.switcher, false);
            }
        });

        //初始化handler用于动图轮播用
        handler = new GuideHandler(GuideActivity.this);

        new MainGuideUtils().requestGuideData(this, configCallback);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the invalid-config and D-pad up paths, plays this slide
        // transition.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes auto-play only once a valid config has loaded; before that there are no slides
        // to move through.
        if (handler != null && config != null && config.isValid()) {
            scheduleAutoPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops every pending slide message so nothing changes while paused; onResume starts a
        // fresh timer.
        if (handler != null) {
            handler.removeMessages(100);
            handler.removeMessages(101);
            handler.removeMessages(103);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base result is returned unchanged, and the page reacts to the three D-pad keys as
        // well.
        boolean result = super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                scheduleSlide(100, 0);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                scheduleSlide(101, 0);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                finish();
                break;
        }
        return result;
    }

    public final void scheduleAutoPlay() {
        scheduleSlide(103, autoPlayIntervalMs);
    }

    /**
     * 安排下一个动作
     *
     * @param msgType 动作类型
     * @param delay   延时
     */
    private void scheduleSlide(int msgType, int delay) {
        // Clearing all three kinds first leaves a single pending message, so a key press also
        // resets the auto-play countdown. handler is created in onCreate, so onCreate must have
        // run before this is called.
        handler.removeMessages(100);
        handler.removeMessages(101);
        handler.removeMessages(103);
        handler.sendEmptyMessageDelayed(msgType, delay);
    }

    @Override
    protected final void onUpdateUi() {
        // Does nothing until both views are bound. A saved QR URL is loaded with the logo drawable
        // passed along. Without one, the download QR code is shown, and its fixed text replaces
        // any saved description.
        if (qrCodeView != null && descriptionView != null) {
            String tempDes = PrefsUtils.getString(this, "qrcodedescription");
            if (!TextUtils.isEmpty(tempDes)) {
                descriptionView.setText(tempDes);
            }
            String tempUrl = PrefsUtils.getString(this, "qrcodeurl");
            if (!TextUtils.isEmpty(tempUrl)) {
                MainGuideUtils.loadQrCodeIntoView(this, qrCodeView, tempUrl, R.drawable.main_tv_logo);
            } else {
                MainGuideUtils.showDownloadQrCode(this, qrCodeView);
                descriptionView.setText(R.string.tv_home_shaoma_download_phone);
            }
        }
    }

    /**
     * 轮播图片时的处理Handler
     */
    static final class GuideHandler extends WeakHandler<GuideActivity> {

        public GuideHandler(GuideActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity is held weakly, so a message that arrives after it is collected, or
            // before slides exist, is ignored and does not reschedule.
            GuideActivity activity = reference.get();
            if (activity == null || activity.slides == null || activity.slides.size() < activity.currentIndex) {
                return;
            }

            GuideSlide slide = activity.slides.get(activity.currentIndex);

            switch (msg.what) {
                // 103：自动翻页，101：向右
                case 103:
                // Auto-play and a right press share the forward path, and the new image slides in
                // from the right.
                case 101:
                    int nextIndex = slide.nextIndex;
                    GuideSlide nextSlide = activity.slides.get(nextIndex);
                    activity.currentIndex = nextIndex;

                    activity.imageController.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_right));
                    activity.imageController.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_from_left));
                    activity.imageController.loadImage(nextSlide.imageUrl);
                    break;
                // 100：向左
                case 100:
                    // A left press moves to the previous slide with mirrored animations.
                    int prevIndex = slide.prevIndex;
                    GuideSlide prevSlide = activity.slides.get(prevIndex);
                    activity.currentIndex = prevIndex;

                    activity.imageController.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_left));
                    activity.imageController.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_from_right));
                    activity.imageController.loadImage(prevSlide.imageUrl);

                    break;
            }
            activity.pointIndicator.setCurrentIndex(activity.currentIndex);
            // Re-arming here after every move keeps the slideshow running and makes a manual move
            // restart the full interval.
            activity.scheduleAutoPlay();
        }
    }

    /**
     * prevIndex and nextIndex are positions in slides, set once when the config callback builds
     * the ring.
     */
    public final class GuideSlide {
        public String imageUrl;
        public int prevIndex;
        public int nextIndex;
    }

}
