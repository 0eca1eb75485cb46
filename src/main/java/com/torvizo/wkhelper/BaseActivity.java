/*
 * Runs onUpdateUi in any subclass whenever a broadcast with the updateUiAction action arrives
 * while the activity is resumed. The receiver is registered in onResume and unregistered in
 * onPause, so broadcasts sent while paused never reach it.
 */
package com.torvizo.wkhelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class BaseActivity extends Activity{

    private IntentFilter intentFilter = new IntentFilter();
    public static String updateUiAction = "config_notify_update_ui_action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The filter must hold the action before onResume registers the receiver with it.
        intentFilter.addAction(updateUiAction);
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // unregisterReceiver throws if the receiver is not registered, and the catch discards
            // that.
            unregisterReceiver(updateReceiver);
        }catch (Exception e) {}
    }

    /**
     * Does nothing by default; subclasses override it to refresh their views.
     */
    protected void onUpdateUi() {

    }

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and empty actions are ignored.
            if(intent != null) {
                String action = intent.getAction();
                if(!TextUtils.isEmpty(action)) {

                    if(action.equals(updateUiAction)) {
                        onUpdateUi();
                    }

                }
            }
        }
    };

}
