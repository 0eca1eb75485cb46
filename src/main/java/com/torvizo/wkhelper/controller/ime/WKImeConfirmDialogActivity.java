package com.torvizo.wkhelper.controller.ime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.torvizo.wkhelper.util.PrefsUtils;
import com.torvizo.wkhelper.widget.ImeGuiderDialog;

/**
 * Asks the user to enable this app's input method (ImeControlModule starts it): OK opens the
 * system's input method settings, "don't remind me" clears the `imetips` setting.
 */
public class WKImeConfirmDialogActivity extends Activity implements ImeGuiderDialog.ImeGuiderListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ImeGuiderDialog dialog = ImeGuiderDialog.newInstance();
            dialog.listener = this;
            dialog.show(getFragmentManager(), "ime_guider");
        }
    }

    @Override
    public void onOk() {
        try {
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ignore) {
        }
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onNotNotify() {
        PrefsUtils.putBoolean(this, "imetips", false);
        finish();
    }
}
