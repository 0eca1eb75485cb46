package com.torvizo.wkhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.e.a.a_2;
import com.e.a.b_2;
import com.torvizo.common.ChannelUtils;

/**
 * Starts RemoteService and then closes itself.
 */
public class ProxyActivity1 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        a_2.a(ChannelUtils.getChannel(this));
        startService(new Intent(this, RemoteService.class));

        // finish is posted so it runs after onCreate returns, not during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        b_2.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        b_2.b(this);
    }


    public static void launchService(Intent intent, Context context) {
        context.startService(intent);
    }
}
