/*
 * Counts down 30 seconds, updating a text with the remaining seconds every second, then starts
 * RemoteService with ACTION_POWER_OFF and closes. Any key press cancels the countdown and closes
 * without sending the action. onPause and onResume toggle paused, which freezes the text and
 * blocks the power-off while the screen is not in front.
 */
package com.torvizo.wkhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.TextView;

public class PowerOffHintActivity extends Activity {

    private TextView countDownText;
    private CountDownTimer countDownTimer;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poweroff_hint);
        countDownText = (TextView) findViewById(R.id.count_down_text);

        countDownTimer = new CountDownTimer(30 * 1000, 1000){

            @Override
            public void onTick(long millisUntilFinished) {
                // While paused, ticks leave the text as it is and onFinish does nothing; onResume
                // clears paused again.
                if (!paused) {
                    // millisUntilFinished / 1000 truncates, e.g. 29 400 ms shows 29; the formatted
                    // resource string is parsed as HTML.
                    String text = getString(R.string.power_off_text, millisUntilFinished / 1000);
                    countDownText.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
                }
            }

            @Override
            public void onFinish() {
                // If the timer ends while paused, nothing happens and the timer is not started
                // again.
                if (!paused) {
                    countDownTimer.cancel();
                    Intent intent = new Intent(PowerOffHintActivity.this, RemoteService.class);
                    intent.putExtra(RemoteService.EXTRA_ACTION, RemoteService.ACTION_POWER_OFF);
                    startService(intent);
                    finish();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        countDownTimer.cancel();
        finish();
        return true;
    }
}
