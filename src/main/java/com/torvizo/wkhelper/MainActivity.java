/*
 * Runs the main screen. onCreate finds the views, starts the arrow and menu animations and
 * requests guide data asynchronously. It also launches RemoteService, fills the QR area from
 * preferences and runs PluginInstallTask in the background. The task's result, handled in
 * onPostExecute, either opens InstallPluginActivity with a plugin APK path or falls back to an
 * automatic power-boot reminder. onResume and onPause toggle the resumed flag, the power-boot hint
 * and its warning animation, and onKeyDown reacts only while resumed. guideConfig, filled by the
 * guide callback, decides both whether the guide layout is shown and whether DPAD_DOWN opens
 * GuideActivity.
 */
package com.torvizo.wkhelper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvizo.util.ChannelUtils;
import com.torvizo.wkhelper.util.FileUtils;
import com.torvizo.wkhelper.util.MainGuideUtils;
import com.torvizo.wkhelper.util.SystemUtils;
import com.torvizo.wkhelper.util.PoolAsyncTask;
import com.torvizo.wkhelper.util.PrefsUtils;
import com.torvizo.wkhelper.controller.systemprocess.InstallPluginActivity;
import com.torvizo.wkhelper.controller.systemprocess.PrivilegeChecker;
import com.torvizo.wkhelper.remind.PowerBootReminder;
import com.torvizo.wkhelper.stats.StatManager;
import com.torvizo.wkhelper.widget.ServicePrivacyDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class MainActivity extends BaseActivity {

    private ImageView qrCodeImage = null;
    private TextView qrDescriptionText = null;
    private TextView topQrDescriptionText = null;
    /**
     * True only between onResume and onPause; while false, onKeyDown returns super's result and
     * runs none of its own key handling.
     */
    private boolean resumed;
    public MainGuideUtils.GuideConfig guideConfig;
    private LinearLayout guideLayout;
    private View mainMenuView;
    private ImageView downArrowsImage;
    private PluginInstallTask pluginInstallTask;
    private TextView clickHintText;
    private View powerBootHintLayout = null;
    /**
     * Created in onCreate but started only in onResume when the hint is shown, and cancelled in
     * onPause.
     */
    private ObjectAnimator warningAnimator;
    private MainGuideUtils.GuideCallback guideCallback = new MainGuideUtils.GuideCallback() {

        @Override
        public void onResult(int status, MainGuideUtils.GuideConfig config) {
            // Status 1028 leaves guideConfig as it was, which is null before any earlier result.
            // Any other status replaces it, even with null. The layout is shown only for a valid
            // config and is never hidden again here.
            if (status != 1028) {
                guideConfig = config;
                if (guideConfig != null && guideConfig.isValid()) {
                    guideLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.lanbezo.lc.LcAgent.init(this);
        setContentView(R.layout.main_new_act);
        guideLayout = findViewById(R.id.main_in_guide_layout);
        mainMenuView = findViewById(R.id.tv_main_menu);
        downArrowsImage = findViewById(R.id.main_down_arrows);
        // The cast requires the main_down_arrows drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        AnimationDrawable arrowsAnim = (AnimationDrawable)downArrowsImage.getDrawable();
        arrowsAnim.start();
        // The request is asynchronous, so guideConfig can still be null when keys arrive;
        // DPAD_DOWN then does nothing.
        new MainGuideUtils().requestGuideData(MainActivity.this, guideCallback);
        com.tracking.agent.AgentConfig.setChannel(ChannelUtils.getChannel(this));
        ProxyActivity1.launchService(new Intent(this, RemoteService.class), this);
        qrCodeImage = findViewById(R.id.main_qr_code);
        qrDescriptionText = findViewById(R.id.main_qr_description);
        topQrDescriptionText = findViewById(R.id.top_qr_description);
        // Called only after the three QR views are assigned; before that, its null guard would
        // skip all updates.
        onUpdateUi();
        ServerApp.setCurrentActivity(MainActivity.this);
        mainMenuView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.tv_main_ment_anim));

        //以下检测开机提醒
        powerBootHintLayout = findViewById(R.id.power_boot_hint_layout);
        clickHintText = findViewById(R.id.click_hint);
        ImageView warningImg = findViewById(R.id.warning_img);
        // One full turn about the vertical axis every 2000 ms, repeated forever at constant speed.
        warningAnimator = ObjectAnimator.ofFloat(warningImg, "rotationY", 0f, 360f);
        warningAnimator.setDuration(2000);
        warningAnimator.setRepeatCount(ValueAnimator.INFINITE);
        warningAnimator.setInterpolator(new LinearInterpolator());


        pluginInstallTask = new PluginInstallTask();
        pluginInstallTask.executeOnPool();

        // First start: nothing of ServerApp.initServices runs until the user agrees.
        if (!(boolean) PrefsUtils.getValue(this, "PRIVACY_SERVICES_SHOWED", false)) {
            new ServicePrivacyDialog(this).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        com.tracking.agent.TrackingAgent.onResume(this);
        //以下检测开机提醒
        String powerBootPackages = (String) PrefsUtils.getValue(this, "power_boot_remind_pkg", "");
        // With no stored packages the hint is left as onPause or the layout set it.
        if (!TextUtils.isEmpty(powerBootPackages) && powerBootHintLayout != null) {
            boolean isset = SystemUtils.isCurrentImeWukong(this);
            // The stored title, or the normal default text, is formatted into the click_hint
            // string.
            String powerBootButtonTxt = (String) PrefsUtils.getValue(this, "power_boot_remind_title", getString(R.string.click_hint_normal_txt));
            String click_hint_txt = getString(R.string.click_hint, powerBootButtonTxt);
            clickHintText.setText(click_hint_txt);
            // The hint is shown only when isCurrentImeWukong returns false, and only then does the
            // warning rotation start.
            powerBootHintLayout.setVisibility(isset? View.GONE:View.VISIBLE);
            if (!isset) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.power_boot_remind_out);
                powerBootHintLayout.startAnimation(animation);
                if (warningAnimator != null) { warningAnimator.start(); }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        com.tracking.agent.TrackingAgent.onPause(this);
        // The animator repeats forever, so it is cancelled here; onResume starts it again if the
        // hint is shown.
        if (warningAnimator != null && warningAnimator.isRunning()) { warningAnimator.cancel(); }
        if (powerBootHintLayout != null) { powerBootHintLayout.setVisibility(View.GONE); }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServerApp.clearCurrentActivity(MainActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super runs first and its result is returned, except that MENU forces true; the DPAD
        // cases keep super's value.
        boolean r = super.onKeyDown(keyCode, event);
        if (resumed) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    SettingActivity.start(this, 0);
                    r = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    //启动开机提醒
                    if (!SystemUtils.isCurrentImeWukong(this)) {
                        new PowerBootReminder(this).show("2");
                        StatManager.getInstance().reportFunc(this, "powerboot_show_by_key_right");
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (guideConfig != null && guideConfig.isValid()) {
                        startActivity(new Intent(this, GuideActivity.class));
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                    }
                    break;
            }
        }
        return r;
    }

    private final class PluginInstallTask extends PoolAsyncTask {

        @Override
        protected final Object doInBackground(Object[] param) {
            boolean silentInstall;
            MainActivity ctx = MainActivity.this;
            int pluginTips = PrefsUtils.getInt(ctx, "pluginTipsNew");
            // Silent install needs the pluginTipsNew counter to be at least 3 and the privilege
            // check to pass. For example, a counter of 2 gives an empty result whatever files
            // exist.
            silentInstall = pluginTips >= 3 && PrivilegeChecker.canInstallSilently(ctx);
            String result = "";
            if (silentInstall) {
                // getPluginFile may copy assets to disk, which is why it runs on the pool and not
                // on the UI thread.
                File file = getPluginFile();
                if (file.exists()) {
                    result = file.getAbsolutePath();
                }
            }
            // An empty string tells onPostExecute that nothing is to be installed.
            return result;
        }

        @Override
        protected final void onPostExecute(Object param) {
            final String path = (String)param;
            if (!TextUtils.isEmpty(path)) {
                Intent intent = new Intent(MainActivity.this, InstallPluginActivity.class);
                intent.putExtra("targetapkpath", path);
                intent.putExtra("packagename", "com.torvizo.wkhelper.remoteplugin2");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else {
                //检测开机提醒
                boolean isFinished = (boolean) PrefsUtils.getValue(MainActivity.this, "power_boot_remind_finished", false);
                if (!isFinished) {
                    // The stored count is 0 on the first automatic show and 1 on the second; once
                    // it has been saved as 2, no more automatic reminders appear. The count rises
                    // once per empty task result.
                    int count = (int) PrefsUtils.getValue(MainActivity.this, "power_boot_remind_show", 0);
                    if (count < 2) {
                        // The count is passed as the show argument, so automatic shows pass "0" or
                        // "1" while the right-key path passes "2".
                        new PowerBootReminder(MainActivity.this).show(String.valueOf(count));
                        StatManager.getInstance().reportFunc(MainActivity.this, "powerboot_show_by_auto");
                        count ++;
                        PrefsUtils.putValue(MainActivity.this, "power_boot_remind_show", count);
                        }
                    }
                }
            }
        }

    public final File getPluginFile() {
        // Sources are tried in order. A non-empty downloaded onlineplugin.apk comes first, then a
        // copy of the bundled asset into a private file, then a copy through openFileOutput.
        File pluginDownloadFile = new File(new File(getFilesDir(), "WKHelper"), "onlineplugin.apk");
        if (pluginDownloadFile.exists() && pluginDownloadFile.length() != 0) {
            return pluginDownloadFile;
        }
        pluginDownloadFile = FileUtils.getPrivateFile("Plugin", "plugin.apk", this);
        // Returns the private copy only if copyAssetToFile reports success; otherwise the last
        // fallback is tried.
        if (SystemUtils.copyAssetToFile(this, "plugin.apk", pluginDownloadFile)) {
            return pluginDownloadFile;
        }
        try {
            FileOutputStream fo = openFileOutput("plugin.apk", Context.MODE_WORLD_READABLE);
            // A copy that failed partway leaves no file.
            if (!SystemUtils.copyAssetToStream(this, "plugin.apk", fo)) {
                deleteFile("plugin.apk");
            }
        } catch (FileNotFoundException e) {
        }
        // Returned even when the copy failed and the file was deleted; doInBackground checks
        // exists() before using the path.
        return new File(getFilesDir(), "plugin.apk");
    }

    @Override
    protected final void onUpdateUi() {
        // Skips all updates if any of the three QR views is null.
        if (qrCodeImage != null && qrDescriptionText != null && topQrDescriptionText != null) {
            String tipsDescription = PrefsUtils.getString(MainActivity.this, "qrcodedescription");
            if (!TextUtils.isEmpty(tipsDescription)) {
                qrDescriptionText.setText(tipsDescription);
            }
            String topDescription = PrefsUtils.getString(MainActivity.this, "qrcodetopcontent");
            if (!TextUtils.isEmpty(topDescription)) {
                topQrDescriptionText.setText(topDescription);
            }
            String qrCodeUrl = PrefsUtils.getString(MainActivity.this, "qrcodeurl");
            if (!TextUtils.isEmpty(qrCodeUrl)) {
                MainGuideUtils.loadQrCodeIntoView(this, qrCodeImage, qrCodeUrl, R.drawable.main_tv_logo);
            } else {
                // Without a stored URL, the download QR and fixed text replace any stored
                // description set just above.
                MainGuideUtils.showDownloadQrCode(this, qrCodeImage);
                qrDescriptionText.setText(R.string.tv_home_shaoma_download_apk);
            }
        }
    }

}
