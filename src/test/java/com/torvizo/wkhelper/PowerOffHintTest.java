package com.torvizo.wkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PowerOffHintTest {

    private Application app;
    private ActivityController<PowerOffHintActivity> page;
    private PowerOffHintActivity activity;

    @Before
    public void showTheHint() {
        app = RuntimeEnvironment.getApplication();
        page = Robolectric.buildActivity(PowerOffHintActivity.class).setup();
        activity = page.get();
        shadowOf(app).clearStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    @Test
    public void aKeyCancelsTheCountdown() {
        TextView text = activity.findViewById(R.id.count_down_text);
        assertTrue(text.getText().toString(), text.getText().toString().contains(" 27 "));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void whenTheCountdownRunsOutTheServiceSwitchesTheTvOff() {
        // a pause on the way holds the countdown only while paused
        page.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RemoteService.class.getName(), service.getComponent().getClassName());
        assertEquals(3, service.getIntExtra("extraaction", 0));
        assertTrue(activity.isFinishing());
    }
}
