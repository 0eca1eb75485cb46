package com.torvizo.wkhelper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.torvizo.wkhelper.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hidden device information screen (seven quick presses on the device name in the settings).
 * It lists what DeviceInfo collects, one value a line. The collection reads files and looks for a
 * root shell, so it runs off the main thread.
 */
public class InfoActivity extends Activity {

    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        infoText = (TextView) findViewById(R.id.tv_info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = new DeviceInfo(InfoActivity.this).toJson(InfoActivity.this);
                String text;
                try {
                    text = new JSONObject(json).toString(4);
                } catch (JSONException e) {
                    text = json;
                }
                final String shown = text;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        infoText.setText(shown);
                    }
                });
            }
        }, "device-info").start();
    }
}
