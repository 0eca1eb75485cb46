package com.torvizo.wkhelper.trick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;

import com.torvizo.wkhelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a crack mark centred on each stored point; TrickCrackAcitivty adds the points and plays
 * the crack sound through soundPool.
 */
public class TrickView extends View {

    public final List<Float> crackXs = new ArrayList<Float>();
    public final List<Float> crackYs = new ArrayList<Float>();
    public SoundPool soundPool;
    public int soundId;
    public int streamId;
    public int addedCount = 0;
    public int visibleLimit = 5;

    private Bitmap crackBitmap;

    @SuppressWarnings("deprecation")
    public TrickView(Context context) {
        super(context);
        setFocusable(true);
        crackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.crack_screen_type_1);
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(context, R.raw.voice_install, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (crackBitmap == null) {
            return;
        }
        int n = Math.min(crackXs.size(), crackYs.size());
        for (int i = 0; i < n; i++) {
            canvas.drawBitmap(crackBitmap, crackXs.get(i) - crackBitmap.getWidth() / 2f,
                    crackYs.get(i) - crackBitmap.getHeight() / 2f, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        soundPool.release();
    }
}
