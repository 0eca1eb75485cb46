/*
 * Runs a settings screen that shows network details, app version, a group number and the device
 * name, and flips two stored on/off preferences for the screen saver and download sound. Rows are
 * toggled either by click or by left/right D-pad keys on the focused row, and each toggle is
 * followed by a label refresh and a stats report. While the screen is in the foreground, a
 * connectivity receiver, a network listener and a screen-saver listener are attached. onPause
 * detaches all of them and finishes the activity, so the screen does not outlive the foreground.
 * The resumed flag keeps late callbacks from refreshing the device name.
 */
package com.torvizo.wkhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvizo.wkhelper.network.NetworkMonitor;
import com.torvizo.wkhelper.screensaver.ScreenSaverManager;
import com.torvizo.wkhelper.stats.StatManager;
import com.torvizo.wkhelper.update.UpdateService;
import com.torvizo.wkhelper.util.DeviceNameStore;
import com.torvizo.wkhelper.util.RemoteConfigManager;
import com.torvizo.wkhelper.util.SystemUtils;
import com.torvizo.wkhelper.util.PrefsUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView screenSaverText;
    private TextView soundText;
    private View wifiLayout;
    private View occupiedView;
    private TextView deviceNameText;
    private boolean resumed;
    /**
     * Taps on the device info row since the first tap of the current 3-second window;
     * resetClickCountTask puts it back to 0.
     */
    private int clickCount = 0;
    final static String START_FROM = "START_FROM";
    /**
     * Read from START_FROM and 0 when absent: 0 shows the sound switcher and reports "from main",
     * 1 reports "from screensaver", and any nonzero value hides the sound switcher.
     */
    private int startSource;

    /**
     * The source code passed here is read back in onCreate to pick which rows appear and which
     * stat is reported.
     */
    public static void start(Context context, int startSource) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra(START_FROM, startSource);
        context.startActivity(intent);
    }

    /**
     * Fetches the name asynchronously, then reads the stored value inside the callback, so the
     * label changes only once the fetch reports done.
     */
    private void updateDeviceName() {
        DeviceNameStore.fetchDeviceName(SettingActivity.this, new DeviceNameStore.DeviceNameCallback() {
            @Override
            public void onDone() {
                String deviceName = DeviceNameStore.getDeviceName(SettingActivity.this);
                deviceNameText.setText(deviceName);
            }
        });
    }

    private void refreshNetworkInfo() {
        TextView qqCodeText = (TextView) findViewById(R.id.tv_setting_qqcode);
        TextView versionNameText = (TextView) findViewById(R.id.tv_setting_versionname);
        TextView wifiText = (TextView) findViewById(R.id.tv_setting_wifi);
        TextView ipAddressText = (TextView) findViewById(R.id.tv_setting_ipaddress);
        try {
            // The ethernet address is the default; it is replaced by the WLAN address only when an
            // SSID is known and the WLAN address is non-empty, e.g. no SSID means the eth0 address
            // is shown even if a WLAN address exists.
            String ssid = SystemUtils.getWifiSsid(this);
            String ip = SystemUtils.getEth0Ip();
            if (!TextUtils.isEmpty(ssid)) {
                String wifiIp = SystemUtils.getWlanIp();
                if (!TextUtils.isEmpty(wifiIp)) {
                    ip = wifiIp;
                }
            }
            // Without wifi the placeholder view takes the room of the hidden wifi row
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) occupiedView.getLayoutParams();
            // Width is always set from occupiedWidth, not from the current params, so repeated
            // refreshes never compound: a base of 100 gives 200 with no wifi and 100 with wifi.
            if (TextUtils.isEmpty(ssid)) {
                wifiLayout.setVisibility(View.GONE);
                params.width = occupiedWidth * 2;
            } else {
                wifiLayout.setVisibility(View.VISIBLE);
                params.width = occupiedWidth;
            }
            occupiedView.setLayoutParams(params);

            wifiText.setText(ssid);
            ipAddressText.setText(ip);
        } catch (Exception ignored) {

        }
        // A separate try means a failed version lookup cannot skip the group number below, and a
        // network failure above cannot skip the version.
        try {
            String versionName = SystemUtils.getPackageVersionName(this, getPackageName());
            versionNameText.setText(versionName);
        } catch (Exception ignored) {
        }
        // TextUtils.isEmpty covers both null and "", so either falls back to the bundled string
        // resource.
        String qqGroup = RemoteConfigManager.getInstance().getQq();
        qqCodeText.setText(TextUtils.isEmpty(qqGroup) ? getString(R.string.main_qq_group5) : qqGroup);
    }

    private void toggleScreenSaver() {
        // The default is true, so the first toggle on fresh preferences stores false and reports
        // "screensaver_off"; the reported event names the new state.
        boolean enable = PrefsUtils.getBoolean(this, "IS_WK_SCREEN_SAVER_ENABLE", true);
        PrefsUtils.putBoolean(this, "IS_WK_SCREEN_SAVER_ENABLE", !enable);
        if (enable) {
            StatManager.getInstance().reportScreensaver(this, "screensaver_off");
        } else {
            StatManager.getInstance().reportScreensaver(this, "screensaver_on");
        }
    }

    private void toggleSound() {
        // Same pattern as the screen saver toggle, with its own preference key and reportFunc
        // events.
        boolean enable = PrefsUtils.getBoolean(this, "DOWNLOAD_APP_SOUND_ENBALE", true);
        PrefsUtils.putBoolean(this, "DOWNLOAD_APP_SOUND_ENBALE", !enable);
        if (enable) {
            StatManager.getInstance().reportFunc(this, "sound_off");
        } else {
            StatManager.getInstance().reportFunc(this, "sound_on");
        }
    }

    private void refreshScreenSaverText() {
        // The null check keeps these label refreshes harmless if called before the views are
        // found.
        if (screenSaverText != null) {
            boolean enable = PrefsUtils.getBoolean(this, "IS_WK_SCREEN_SAVER_ENABLE", true);
            screenSaverText.setText(enable ? R.string.txt_open : R.string.txt_close);
        }
    }

    private void refreshSoundText() {
        if (soundText != null) {
            boolean enable = PrefsUtils.getBoolean(this, "DOWNLOAD_APP_SOUND_ENBALE", true);
            soundText.setText(enable ? R.string.txt_open : R.string.txt_close);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_saver_switcher_layout:
                toggleScreenSaver();
                refreshScreenSaverText();
                break;
            case R.id.download_sound_switcher_layout:
                toggleSound();
                refreshSoundText();
                break;
            case R.id.device_info_layout:
                // Repeated taps within 3 seconds open the hidden info screen
                if (clickCount == 0) {
                    v.postDelayed(resetClickCountTask, 3000);
                }
                // The count is checked before it is incremented, so taps one to six see 0 to 5,
                // and the seventh tap within the window is the first to open InfoActivity; every
                // later tap in the same window opens it again.
                if (clickCount > 5) {
                    startActivity(new Intent(this, InfoActivity.class));
                }
                clickCount++;
                break;
            case R.id.check_update_layout:
                // The check only sends an action to UpdateService; this screen shows the toast and
                // does not handle the result.
                Toast.makeText(this, getString(R.string.check_ing_update), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SettingActivity.this,
                        UpdateService.class);
                intent.setAction("com.torvizo.wkhelper.update.UpdateService.EXECUTE_CHECK_UPDATE_ACTION");
                startService(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since Android rejects window feature requests once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        Intent intent = getIntent();
        if (intent != null) {
            startSource = intent.getIntExtra(START_FROM, 0);
        }
        View screenSaverSwitcherLayout = findViewById(R.id.screen_saver_switcher_layout);
        screenSaverSwitcherLayout.setOnClickListener(this);

        View soundSwitcherLayout = findViewById(R.id.download_sound_switcher_layout);
        if (startSource != 0) {
            soundSwitcherLayout.setVisibility(View.GONE);
        } else {
            soundSwitcherLayout.setOnClickListener(this);
        }

        screenSaverText = (TextView) findViewById(R.id.screen_saver_txt);
        soundText = (TextView) findViewById(R.id.screen_sound_txt);
        wifiLayout = findViewById(R.id.wifi_layout);
        occupiedView = findViewById(R.id.occupied_view);
        // Captures the layout's base width before onResume first calls refreshNetworkInfo, which
        // rewrites these params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) occupiedView.getLayoutParams();
        occupiedWidth = params.width;
        refreshScreenSaverText();
        refreshSoundText();

        deviceNameText = (TextView) findViewById(R.id.tv_setting_devicename);

        View deviceInfoLayout = findViewById(R.id.device_info_layout);
        deviceInfoLayout.setOnClickListener(this);
        findViewById(R.id.ll_curr_version).setOnClickListener(this);
        findViewById(R.id.check_update_layout).setOnClickListener(this);

        if (startSource == 0) {
            StatManager.getInstance().reportFunc(this, "setting_show_from_main");
        } else if (startSource == 1) {
            StatManager.getInstance().reportFunc(this, "setting_show_from_screensaver");
        }
        boolean screenSaverEnable = PrefsUtils.getBoolean(SettingActivity.this, "SETTING_SHOW_SCREEN_SAVER_SWITCHER", true);
        // When the screen saver row is hidden, the sound row takes the top margin so the first
        // visible row keeps its spacing.
        if (!screenSaverEnable) {
            screenSaverSwitcherLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams soundParams = (LinearLayout.LayoutParams) soundSwitcherLayout.getLayoutParams();
            soundParams.setMargins(0,(int) getResources().getDimension(R.dimen.setting_margin_top),0,0);
            soundSwitcherLayout.setLayoutParams(soundParams);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // MENU closes the screen. Left/right on a switcher row acts like a click, while
            // left/right on any other view returns false without calling super.
            case KeyEvent.KEYCODE_MENU:
                finish();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    switch (focusedView.getId()) {
                        case R.id.screen_saver_switcher_layout:
                            toggleScreenSaver();
                            refreshScreenSaverText();
                            return true;
                        case R.id.download_sound_switcher_layout:
                            toggleSound();
                            refreshSoundText();
                            return true;
                    }
                }
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Finishing here means leaving the foreground ends the screen. Unregistering pairs with
        // the registerReceiver in onResume, and Android throws if a receiver that is not
        // registered is unregistered.
        super.onPause();
        resumed = false;
        finish();
        NetworkMonitor.getInstance(this).listener = null;
        ScreenSaverManager.getInstance().listener = null;
        com.tracking.agent.TrackingAgent.onPause(this);
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the listeners are attached so their first callbacks are not dropped; the
        // receiver is re-registered on every resume to match the unregister in onPause.
        resumed = true;
        refreshNetworkInfo();
        updateDeviceName();
        ScreenSaverManager.getInstance().listener = screenSaverListener;
        NetworkMonitor.getInstance(this).listener = networkListener;
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    private ScreenSaverManager.ScreenSaverListener screenSaverListener = new ScreenSaverManager.ScreenSaverListener() {
        @Override
        public void onChanged() {
            if (resumed) {
                // Removing before posting collapses a burst of change events into one pending
                // refresh of the device name.
                deviceNameText.removeCallbacks(refreshDeviceNameTask);
                deviceNameText.post(refreshDeviceNameTask);
            }
        }
    };

    private NetworkMonitor.NetworkChangeListener networkListener = new NetworkMonitor.NetworkChangeListener() {
        @Override
        public void onNetworkChanged() {
            if (resumed) {
                // Same coalescing as the screen saver listener, sharing the one refresh task.
                deviceNameText.removeCallbacks(refreshDeviceNameTask);
                deviceNameText.post(refreshDeviceNameTask);
            }
        }
    };

    private Runnable refreshDeviceNameTask = new Runnable() {
        @Override
        public void run() {
            // Rechecked because a task posted before onPause can still run afterwards.
            if (resumed) {
                updateDeviceName();
            }
        }
    };
    private Runnable resetClickCountTask = new Runnable() {
        @Override
        public void run() {
            // Ends the tap window so the next tap starts a fresh count and posts a new timer.
            clickCount = 0;
        }
    };

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only when a network is available, so losing connectivity leaves the last
            // shown values in place.
            if (context != null && SystemUtils.isNetworkAvailable(context)) {
                refreshNetworkInfo();
            }
        }
    };

    /**
     * The occupied view's layout width as read in onCreate; it stays 0 until then.
     */
    int occupiedWidth = 0;
}
