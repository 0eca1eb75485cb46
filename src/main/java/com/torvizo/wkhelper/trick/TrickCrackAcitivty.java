/*
 * Shows a full-screen effect that adds three crack marks at random screen points, 200 ms apart,
 * each with a sound, and closes on any tap or key. A handler message chain drives it, sharing
 * crackCount, the resumed flag and the view's coordinate lists with the activity. onCreate starts
 * the chain, onPause cancels it, and onNewIntent resets the count and starts it again.
 */
package com.torvizo.wkhelper.trick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

import com.torvizo.wkhelper.WeakHandler;

import java.util.Random;

public class TrickCrackAcitivty extends Activity {
    private TrickView view;

    private static final class CrackHandler extends WeakHandler<TrickCrackAcitivty> {

        public CrackHandler(TrickCrackAcitivty ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            TrickCrackAcitivty parent = reference.get();
            if (parent == null)
                return;
            // A message that arrives while paused is dropped without posting another, so the chain
            // stops here until onNewIntent restarts it.
            if (!parent.resumed)
                return;
            parent.crackCount++;
            TrickView view = parent.view;
            // Picks a pixel in [0, width) by [0, height), so every crack lands inside the display
            // measured in onCreate.
            int x = parent.random.nextInt(parent.screenWidth);
            int y = parent.random.nextInt(parent.screenHeight);
            view.crackXs.add(Float.valueOf(x));
            view.crackYs.add(Float.valueOf(y));
            view.streamId = view.soundPool.play(view.soundId, 1.0F, 1.0F, 0, 0, 1.0F);
            view.postInvalidate();
            view.addedCount++;
            // drop the oldest crack once the limit is passed
            if (view.addedCount > view.visibleLimit) {
                view.crackXs.remove(0);
                view.crackYs.remove(0);
                // Raising the limit by one after each removal means every later add also removes
                // one, so the list length stays fixed once it first overflows.
                view.visibleLimit++;
            }
            // The count is incremented before this test, so runs at counts 1 and 2 reschedule and
            // the third crack ends the chain.
            if (parent.crackCount < 3)
                parent.handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    private CrackHandler handler = new CrackHandler(this);

    private int screenWidth, screenHeight;

    private boolean resumed = false;

    private Random random;

    private int crackCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new TrickView(this);
        setContentView(view);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        Display d = getWindowManager().getDefaultDisplay();
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();
        random = new Random();
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // onResume does not post a new message, so a crack sequence cut short by a pause is not
        // resumed.
        handler.removeMessages(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Clears any pending step before resetting, so two chains never run at once and each new
        // intent shows exactly three fresh cracks.
        handler.removeMessages(0);
        crackCount = 0;
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key closes the screen, and returning true consumes the event.
        finish();
        return true;
    }

}
