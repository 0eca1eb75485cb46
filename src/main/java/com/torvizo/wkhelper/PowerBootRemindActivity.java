/*
 * Shows a reminder screen that sends the user to a settings screen named in the
 * "power_boot_remind_pkg" preference, then asks whether the setting was made. The static start
 * method opens it, and onCreate fills the texts and wires two buttons. What the buttons do depends
 * on the int state: a first skip moves stepOne to stepTwo, and onResume moves to stepThree or
 * stepFour once sentToSettings is set. When SET_IME was requested, the return is judged with
 * SystemUtils.isCurrentImeWukong instead of by asking. Each step reports a StatManager event
 * suffixed with the source "0", "1" or "2"; other sources report nothing.
 */
package com.torvizo.wkhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvizo.util.ApkInfoReader;
import com.torvizo.wkhelper.stats.StatManager;
import com.torvizo.wkhelper.util.PrefsUtils;
import com.torvizo.wkhelper.util.SystemUtils;

public class PowerBootRemindActivity extends Activity {

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * the runnable posted from onResume runs on the UI thread and may touch the views.
     */
    Handler handler = new Handler();

    TextView skipButton, installButton;
    TextView contentText;
    TextView titleText;

    String title;
    String fromSource;
    View ignoreReminderView;
    /**
     * Read from the SET_IME extra; when true, the return from settings is judged by the current
     * input method (stepFour) rather than by asking the user (stepThree).
     */
    private boolean setImeRequested;

    /**
     * Time of the latest onPause; onResume subtracts it from the clock to choose the delay of the
     * follow-up check.
     */
    long lastPauseTime = 0;

    /**
     * Dialog steps: stepOne is the first prompt, stepTwo the warning after one skip, stepThree the
     * did-you-finish question and stepFour the input-method prompt.
     */
    private final int stepOne = 1;
    private final int stepTwo = 2;
    private final int stepThree = 3;
    private final int stepFour = 4;

    /**
     * Only the skip button moves stepOne to stepTwo, and only onResume moves the state to
     * stepThree or stepFour.
     */
    private int state = stepOne;

    /**
     * Opens the reminder in a new task, which lets a non-activity context such as a service start
     * it. Returns without doing anything when context is null, or when setIme is true and the
     * input-method check already passes, since then there is nothing to remind about.
     */
    public static void start(Context context, String title, String content, boolean setIme, String source) {
        if (context == null) return;

        if (SystemUtils.isCurrentImeWukong(context) && setIme) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, PowerBootRemindActivity.class);
        intent.putExtra("KEY_TITLE", title);
        intent.putExtra("KEY_CONTENT", content);
        intent.putExtra("KEY_FROM", source);
        intent.putExtra("SET_IME", setIme);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Set once the user has been sent to the settings screen
    private boolean sentToSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference holds either a package name or "package|class". With nothing stored there
        // is no target to open, so the activity closes before inflating a layout.
        final String powerbootRemindPkg = (String) PrefsUtils.getValue(this, "power_boot_remind_pkg", "");
        if (getIntent() == null || TextUtils.isEmpty(powerbootRemindPkg)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_install_plugin);

        title = getIntent().getStringExtra("KEY_TITLE");
        String content = getIntent().getStringExtra("KEY_CONTENT");
        fromSource = getIntent().getStringExtra("KEY_FROM");
        setImeRequested = getIntent().getBooleanExtra("SET_IME", false);

        ignoreReminderView = findViewById(R.id.ignore_reminder);
        // Source "2" is the only source that shows the ignore-reminder view; onResume hides it
        // again when it moves to stepThree or stepFour.
        if (!TextUtils.isEmpty(fromSource)) {
            switch (fromSource) {
                case "0":
                    StatManager.getInstance().reportFunc(this, "powerboot_show_by_0");
                    break;
                case "1":
                    StatManager.getInstance().reportFunc(this, "powerboot_show_by_1");
                    break;
                case "2":
                    ignoreReminderView.setVisibility(View.VISIBLE);
                    StatManager.getInstance().reportFunc(this, "powerboot_show_by_2");
                    break;
            }
        }

        installButton = (TextView) findViewById(R.id.install_btn);
        // Focus starts on the install button, so key navigation begins on the set-now action.
        installButton.requestFocus();
        skipButton = (TextView) findViewById(R.id.install_not_notify);
        contentText = (TextView) findViewById(R.id.install_text);
        titleText = (TextView) findViewById(R.id.install_title);
        // Pipe characters in the content extra become line breaks, e.g. "a|b" shows as two lines.
        contentText.setText(content.replace("|", "\n"));
        titleText.setText(title);
        installButton.setText(getString(R.string.set_immediate));
        skipButton.setText(getString(R.string.not_setting));

        // The action depends on state: stepThree records completion and closes, stepFour only
        // closes, and stepOne or stepTwo sends the user to the target settings screen.
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == stepThree) {
                    if (!TextUtils.isEmpty(fromSource)) {
                        switch (fromSource) {
                            case "0":
                                StatManager.getInstance()
                                        .reportFunc(PowerBootRemindActivity.this, "powerboot_show_finish_0");
                                break;
                            case "1":
                                StatManager.getInstance()
                                        .reportFunc(PowerBootRemindActivity.this, "powerboot_show_finish_1");
                                break;
                            case "2":
                                StatManager.getInstance()
                                        .reportFunc(PowerBootRemindActivity.this, "powerboot_show_finish_2");
                                break;
                            default:
                                break;
                        }
                    }

                    // This flag is stored in two cases: here, when the user confirms at stepThree,
                    // and in onResume, when the input method is found set.
                    PrefsUtils.putValue(PowerBootRemindActivity.this, "power_boot_remind_finished", true);
                    finish();
                    return;
                }

                if (state == stepFour) {
                    finish();
                    return;
                }

                // Set before the launch is tried, so even a fallback to system settings leads
                // onResume to run the follow-up check later.
                sentToSettings = true;
                if (!TextUtils.isEmpty(fromSource)) {
                    switch (fromSource) {
                        case "0":
                            StatManager.getInstance()
                                    .reportFunc(PowerBootRemindActivity.this, "powerboot_show_go_setting_0");
                            break;
                        case "1":
                            StatManager.getInstance()
                                    .reportFunc(PowerBootRemindActivity.this, "powerboot_show_go_setting_1");
                            break;
                        case "2":
                            StatManager.getInstance()
                                    .reportFunc(PowerBootRemindActivity.this, "powerboot_show_go_setting_2");
                            break;
                        default:
                            break;
                    }
                }

                // Example: "com.a.b" gives one element and opens that package's launch intent;
                // "com.a.b|com.a.b.Main" gives two and starts that explicit component; any further
                // elements are ignored.
                String[] array = powerbootRemindPkg.split("\\|");
                try {
                   if (array.length > 0 && array.length == 1) { // 包名
                       ApkInfoReader reader = ApkInfoReader.getInstance();
                       Intent intent = reader.getLaunchIntent(PowerBootRemindActivity.this, array[0]);
                       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       startActivity(intent);
                       // This return leaves only the listener; the activity stays open underneath
                       // so onResume can run the check when the user comes back.
                       return;

                   } else if(array.length > 1){  // 包名 类名
                        Intent intent = new Intent();
                        intent.setClassName(array[0], array[1]);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (Throwable e) {
                    try {
                        Intent intent = SystemUtils.getSystemSettingsIntent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch ( Throwable e2) {
                        // This result is null-checked, so a null intent goes straight to the
                        // toast.
                        Intent settingsIntent = SystemUtils.getSettingsIntent(PowerBootRemindActivity.this);
                        if (settingsIntent != null) {
                            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(settingsIntent);
                                return;
                            } catch (Throwable throwable) {
                            }
                        }
                        Toast.makeText(PowerBootRemindActivity.this,
                                PowerBootRemindActivity.this.getString(R.string.powerboot_failure_msg),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        });

        // Skip walks down the steps: at stepOne it shows the warning and moves to stepTwo (or
        // closes at once for source "2"); at stepTwo, stepThree or stepFour it reports where
        // applicable and closes.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == stepOne) {
                    // The state changes before the source test, so source "2" also enters stepTwo
                    // just before finishing; its cancel event is still reported because finish
                    // does not end this method.
                    state = stepTwo;
                    if (!"2".equals(fromSource)) {
                        // Focus returns to the install button, so the warning screen starts on the
                        // setting action rather than on cancel.
                        installButton.requestFocus();
                        skipButton.setText(R.string.sidebar_cancel);
                        skipButton.setTag("2");
                        contentText.setText(R.string.powerboot_warning_hint);
                        titleText.setText(R.string.warning);
                    } else {
                        finish();
                    }
                    if (!TextUtils.isEmpty(fromSource)) {
                        switch (fromSource) {
                            case "0":
                                StatManager.getInstance()
                                        .reportFunc(PowerBootRemindActivity.this, "powerboot_show_cancel_0");
                                break;
                            case "1":
                                StatManager.getInstance()
                                        .reportFunc(PowerBootRemindActivity.this, "powerboot_show_cancel_1");
                                break;
                            case "2":
                                StatManager.getInstance()
                                        .reportFunc(PowerBootRemindActivity.this, "powerboot_show_cancel_2");
                                break;
                            default:
                                break;
                        }
                    }

                } else if (state == stepTwo) {
                    if (!TextUtils.isEmpty(fromSource)) {
                        switch (fromSource) {
                            case "0":
                                StatManager.getInstance()
                                        .reportFunc(PowerBootRemindActivity.this, "powerboot_show_still_cancel_0");
                                break;
                            case "1":
                                StatManager.getInstance()
                                        .reportFunc(PowerBootRemindActivity.this, "powerboot_show_still_cancel_1");
                                break;
                            case "2":
                                StatManager.getInstance()
                                        .reportFunc(PowerBootRemindActivity.this, "powerboot_show_still_cancel_2");
                                break;
                            default:
                                break;
                        }
                    }
                    finish();
                } else if (state == stepThree) {
                    if (!TextUtils.isEmpty(fromSource)) {
                        switch (fromSource) {
                            case "0":
                                StatManager.getInstance()
                                        .reportFunc(PowerBootRemindActivity.this, "powerboot_show_unfinish_0");
                                break;
                            case "1":
                                StatManager.getInstance()
                                        .reportFunc(PowerBootRemindActivity.this, "powerboot_show_unfinish_1");
                                break;
                            case "2":
                                StatManager.getInstance()
                                        .reportFunc(PowerBootRemindActivity.this, "powerboot_show_unfinish_2");
                                break;
                            default:
                                break;
                        }
                    }
                    finish();
                } else if (state == stepFour) {
                    finish();
                }
            }
        });
    }

    /**
     * Back is consumed and ignored, so the reminder can only be left through its buttons or the
     * settings flow; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Nothing happens on the first resume after onCreate, because sentToSettings turns true
        // only when the install button sends the user away; after that, every resume reruns the
        // check.
        if (sentToSettings) {
            long offset = System.currentTimeMillis() - lastPauseTime;
            // Example: paused at 10 000 ms and resumed at 11 500 ms gives an offset of 1 500,
            // under 2 000, so the check waits 1 000 ms; resumed at 13 000 ms, it runs with no
            // delay.
            final int delay = offset < 2000 ? 1000 : 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With setIme, success saves completion and closes, while failure reports a
                    // failure event and falls through to the stepFour prompt. Without setIme, the
                    // user is asked at stepThree whether they finished.
                    if (setImeRequested) {
                        if (SystemUtils.isCurrentImeWukong(PowerBootRemindActivity.this)) {
                            PrefsUtils.putValue(PowerBootRemindActivity.this, "power_boot_remind_finished", true);
                            if (!TextUtils.isEmpty(fromSource)) {
                                switch (fromSource) {
                                    case "0":
                                        StatManager.getInstance()
                                                .reportFunc(PowerBootRemindActivity.this, "powerboot_show_set_wk_ime_0");
                                        break;
                                    case "1":
                                        StatManager.getInstance()
                                                .reportFunc(PowerBootRemindActivity.this, "powerboot_show_set_wk_ime_1");
                                        break;
                                    case "2":
                                        StatManager.getInstance()
                                                .reportFunc(PowerBootRemindActivity.this, "powerboot_show_set_wk_ime_2");
                                        break;
                                    default:
                                        break;
                                }
                            }
                            finish();
                            // This return leaves run, so the stepFour texts below are not set on
                            // an activity that is closing.
                            return;
                        } else {

                            if (!TextUtils.isEmpty(fromSource)) {
                                switch (fromSource) {
                                    case "0":
                                        StatManager.getInstance()
                                                .reportFunc(PowerBootRemindActivity.this, "powerboot_show_set_wk_ime_0_failure");
                                        break;
                                    case "1":
                                        StatManager.getInstance()
                                                .reportFunc(PowerBootRemindActivity.this, "powerboot_show_set_wk_ime_1_failure");
                                        break;
                                    case "2":
                                        StatManager.getInstance()
                                                .reportFunc(PowerBootRemindActivity.this, "powerboot_show_set_wk_ime_2_failure");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        // In stepFour both buttons only close the activity; the texts ask the user
                        // to set the input method.
                        state = stepFour;
                        titleText.setText(R.string.ask_setting_ime_title);
                        skipButton.setText(R.string.not_setting);
                        installButton.setText(R.string.keyboard_enter);
                        contentText.setText(R.string.setting_ime_hint);
                        ignoreReminderView.setVisibility(View.GONE);
                    } else {
                        // In stepThree the install button saves completion, while skip reports an
                        // unfinished event and closes.
                        state = stepThree;
                        titleText.setText(R.string.ask_setting_title);
                        skipButton.setText(R.string.unfinished);
                        installButton.setText(R.string.finished);
                        contentText.setText(R.string.ask_setting);
                        ignoreReminderView.setVisibility(View.GONE);
                    }
                }
            }, delay);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume uses this to measure how long the user was away.
        lastPauseTime = System.currentTimeMillis();
    }
}
