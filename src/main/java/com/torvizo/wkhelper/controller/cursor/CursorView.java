package com.torvizo.wkhelper.controller.cursor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.torvizo.wkhelper.R;

/**
 * The pointer overlay: draws R.drawable.cursor with its tip at (mX, mY). The phone's touch pad
 * moves it by the distances it sends; it starts in the middle of the screen and stays on it.
 */
public class CursorView extends View {

    private Drawable cursor;
    private float mX;
    private float mY;

    public CursorView(Context context) {
        super(context);
        cursor = context.getResources().getDrawable(R.drawable.cursor);
        cursor.setBounds(0, 0, cursor.getIntrinsicWidth(), cursor.getIntrinsicHeight());
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mX = dm.widthPixels / 2;
        mY = dm.heightPixels / 2;
    }

    public void moveBy(float x, float y, int keyStatus) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = getWidth() > 0 ? getWidth() : dm.widthPixels;
        int height = getHeight() > 0 ? getHeight() : dm.heightPixels;
        mX = Math.max(0, Math.min(width - 1, mX + x));
        mY = Math.max(0, Math.min(height - 1, mY + y));
        invalidate();
    }

    public float getCursorX() {
        return mX;
    }

    public float getCursorY() {
        return mY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(mX, mY);
        cursor.draw(canvas);
        canvas.restore();
    }
}
