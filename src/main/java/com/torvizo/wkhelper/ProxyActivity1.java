/*
 * Sets the tracking agent's channel, starts RemoteService and then closes itself straight away,
 * with onPause and onResume forwarded to TrackingAgent. launchService is a static helper that just
 * starts the given intent.
 */
package com.torvizo.wkhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tracking.agent.AgentConfig;
import com.tracking.agent.TrackingAgent;
import com.torvizo.util.ChannelUtils;

public class ProxyActivity1 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AgentConfig.setChannel(ChannelUtils.getChannel(this));
        startService(new Intent(this, RemoteService.class));

        // finish is posted rather than called, so it runs after onCreate has returned and the
        // service start has been issued.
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
        TrackingAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingAgent.onResume(this);
    }


    public static void launchService(Intent intent, Context context) {
        context.startService(intent);
    }
}
