/*
 * Shows an image through a matrix that fits it to the view, lets one finger pan it and two fingers
 * pinch-zoom it between the fit scale and four times that. Setting an image runs init, which
 * resets the matrix and requests layout; setFrame then computes the fit and the scale limits.
 * Touch handling and animateScaleTranslate both go through zoomBy, which scales about the view
 * centre and then lets translateAndClamp keep the image covering or centred in the view. A tap
 * that stays within touch slop calls performClick on release.
 */
package com.torvizo.wkhelper.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public final class ZoomImageView extends ImageView {
    public static String zoomKey = "zoom";
    public static String xPercentKey = "xpercent";
    public static String yPercentKey = "ypercent";

    private Context context;
    /**
     * Scale that fits the whole image in the view; it is also the minimum zoom.
     */
    private float fitScale;
    private int imageHeight;
    private int imageWidth;
    private int lastX;
    private int lastY;
    private float lastSpacing;
    private Matrix imageMatrix;
    /**
     * Set by a two-finger down and cleared only on ACTION_UP, so a finger left after a pinch does
     * not pan.
     */
    private boolean isZooming;
    private float maxScale;
    private float minScale;
    /**
     * Created in init on the calling thread; animation steps are posted to it.
     */
    private Handler handler;
    private OnChangeListener onChangeListener;

    private int viewHeight;
    private int viewWidth;

    public ZoomImageView(Context context) {
        super(context);
        delayMillis = 200;
        scaleAccum = 1.0f;
        matrixValues = new float[9];
        this.context = context;
        init();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        init();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        init();
    }

    /**
     * Runs again whenever a new image is set: it resets the matrix and picks up the new intrinsic
     * size. The fit itself is computed in setFrame, on the layout requested here.
     */
    private void init() {
        setScaleType(ScaleType.MATRIX);
        imageMatrix = new Matrix();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
        }
        handler = new Handler();
        if (getParent() != null) {
            // Lets the parent intercept touches again until a touch finds the new image larger
            // than the view.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        isZooming = false;
        if (context != null) {
            ViewConfiguration conf = ViewConfiguration.get(context);
            int touchSlop = conf.getScaledTouchSlop();
            // Stored squared so onTouchEvent can compare squared moves without a square root.
            touchSlopSquared = touchSlop * touchSlop;
        }
        requestLayout();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        viewWidth = r - l;
        viewHeight = b - t;

        imageMatrix.reset();

        // Fits by width first and falls back to height if the scaled height overflows. Example: a
        // 1000x500 view and a 2000x2000 image give 0.5, height 1000 > 500, so 0.25.
        fitScale = viewWidth / (float) imageWidth;

        int dx = 0, dy = 0;
        if ((imageHeight * fitScale) > viewHeight) {
            fitScale = viewHeight / (float) imageHeight;
            imageMatrix.postScale(fitScale, fitScale);
            dx = (r - viewWidth) / 2;
        } else {
            imageMatrix.postScale(fitScale, fitScale);
            dy = (b - viewHeight) / 2;
        }

        imageMatrix.postTranslate(dx, dy);

        minScale = fitScale;
        maxScale = minScale * 4;

        setImageMatrix(imageMatrix);
        // Runs the clamp, which replaces the offset set above and centres the image: at 0.25 the
        // 500-px-wide content in the 1000-px view ends 250 px from the left.
        zoomBy(1.0f, 0.0D, 0.0D);
        return super.setFrame(l, t, r, b);
    }

    /**
     * Reads into the shared matrixValues array; index 0 is the x scale, 2 and 5 the x and y
     * translation.
     */
    private float getMatrixValue(Matrix matrix, int valueIndex) {

        matrix.getValues(matrixValues);

        return matrixValues[valueIndex];
    }

    protected float getScale() {
        return getMatrixValue(imageMatrix, 0);
    }

    /**
     * 获得X轴移动值
     *
     * @return x轴平移量
     */
    public float getTranslateX() {
        return getMatrixValue(imageMatrix, 2);
    }

    /**
     * 获得Y轴移动值
     *
     * @return y轴平移量
     */
    protected float getTranslateY() {
        return getMatrixValue(imageMatrix, 5);
    }

    /**
     * 放大缩小
     *
     * @param scale  is floating point, will be constrained.
     * @param transX 需要平移的x轴的距离
     * @param transY 需要平移的y轴的距离
     */
    public void zoomBy(float scale, double transX, double transY) {
        // Accumulators are fed before the limit checks, so a rejected step still counts toward
        // them.
        updateAccumulators(transX / viewWidth, transY / viewHeight, scale);
        // A step that would go below the fit scale or, when enlarging, above four times it is
        // dropped whole, including its transX and transY.
        if ((getScale() * scale) < minScale) {
            return;
        }
        if (scale >= 1.0f && (getScale() * scale) > maxScale) {
            return;
        }
        // The translation below maps the view centre back onto itself: with width 1000 and scale 2
        // the centre 500 moves to 1000, and the shift of -500 returns it to 500.
        imageMatrix.postScale(scale, scale);
        // 设置缩放后的偏移量，使缩放以view中心为基准
        imageMatrix.postTranslate(-(viewWidth * scale - viewWidth) / 2.0f, -(viewHeight * scale - viewHeight) / 2.0f);
        setImageMatrix(imageMatrix);

        // 设置image按需进行平移
        translateAndClamp(transX, transY);
    }

    //累积平移大小
    private float translateAccumX;
    //累积平移大小
    private float translateAccumY;
    //累积放大大小
    private float scaleAccum;
    //累积动作上次触发时间
    private long lastTimestamp;
    //累积动作的重置间隔
    private final int delayMillis;
    private final float[] matrixValues;

    /**
     * Adds each call's offsets, given as fractions of the view size, and multiplies its scale in;
     * once more than delayMillis (200 ms) has passed since the window opened, all three reset and
     * the window restarts. The reset runs after the add, so the call that opens a window discards
     * its own values.
     */
    private void updateAccumulators(double dx, double dy, float scale) {
        long thisTimestamp = System.currentTimeMillis();
        scaleAccum *= scale;
        translateAccumX += dx;
        translateAccumY += dy;
        if (thisTimestamp - lastTimestamp > delayMillis) {
            translateAccumX = 0;
            translateAccumY = 0;
            scaleAccum = 1;
            lastTimestamp = thisTimestamp;
        }
    }

    /**
     * Keeps translateX between -(contentWidth - viewWidth) and 0 so no gap shows at either edge,
     * then does the same for y. When the content is narrower than the view those checks end at 0
     * and the centring step adds half the gap, so 500 px of content in 1000 px always ends at 250.
     */
    private void translateAndClamp(double transX, double transY) {
        imageMatrix.postTranslate((float) transX, (float) transY);
        //约束平移范围
        int contentWidth = (int) (imageWidth * getScale());
        int contentHeight = (int) (imageHeight * getScale());
        if (getTranslateX() < -(contentWidth - viewWidth)) {
            imageMatrix.postTranslate(-(getTranslateX() + contentWidth - viewWidth), 0);
        }
        if (getTranslateX() > 0) {
            imageMatrix.postTranslate(-getTranslateX(), 0);
        }
        if (getTranslateY() < -(contentHeight - viewHeight)) {
            imageMatrix.postTranslate(0, -(getTranslateY() + contentHeight - viewHeight));
        }
        if (getTranslateY() > 0) {
            imageMatrix.postTranslate(0, -getTranslateY());
        }
        if (contentWidth < viewWidth) {
            imageMatrix.postTranslate((viewWidth - contentWidth) / 2, 0);
        }

        if (contentHeight < viewHeight) {
            imageMatrix.postTranslate(0, (viewHeight - contentHeight) / 2);
        }
        setImageMatrix(imageMatrix);
    }

    /**
     * Arguments go x, x2, then y, y2, not as two points.
     */
    private static float distance(float x, float x2, float y, float y2) {
        float xdiff = x - x2;
        float ydiff = y - y2;
        return (float) Math.sqrt((xdiff * xdiff) + (ydiff * ydiff));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Image bounds in view coordinates; empty when there is no drawable.
     */
    private RectF getMatrixRectF() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            imageMatrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * 按下时的焦点坐标，用于判断移动是否超出点击范围
     */
    float touchX, touchY;
    private int touchSlopSquared;
    boolean clickPending;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // On POINTER_UP the lifting pointer is left out of the focus: fingers at x 100 and 300
        // with the second lifting give focus x 100.
        boolean pointerUp = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        int skipIndex = pointerUp ? event.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0, sumY = 0;
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        final int div = pointerUp ? count - 1 : count;
        float focusX = sumX / div;
        float focusY = sumY / div;

        RectF rect = getMatrixRectF();
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The gesture is claimed from the parent only when the image exceeds the view in
                // some direction, so a fitted image leaves the gesture to the parent.
                if (rect.width() > getWidth() || rect.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getPointerCount() >= 2) {
                    lastSpacing = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                    isZooming = true;
                } else {
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    isZooming = false;
                }
                touchX = focusX;
                touchY = focusY;
                // A second finger makes the gesture a pinch, which is no click.
                clickPending = action == MotionEvent.ACTION_DOWN;
                // 不 break，继续执行 MOVE 的处理
            case MotionEvent.ACTION_MOVE:
                if (rect.width() > getWidth() || rect.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getPointerCount() >= 2 && isZooming) {
                    // Spacing change over the view diagonal, plus 1, squared. Example: a diagonal
                    // of 1000 and fingers 50 px further apart give 1.05 squared = 1.1025.
                    final float spacing = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                    final float scaleDelta = spacing - lastSpacing; // 放大为正值，缩小为负值
                    final float scaleDeltaRatio = scaleDelta / (float) Math.sqrt((viewWidth * viewWidth) + (viewHeight * viewHeight)); // 归一化
                    lastSpacing = spacing;
                    final float scale = 1 + scaleDeltaRatio;
                    zoomBy(scale * scale, 0.0, 0.0);
                } else if (!isZooming) {
                    // Pans by the first pointer's movement since the last event; a DOWN falls
                    // through with zero gap, which only re-runs the clamp.
                    int gapX = (int) event.getX() - lastX;
                    int gapY = (int) event.getY() - lastY;
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    zoomBy(1.0f, gapX, gapY);
                    // At the left edge dragging right, or the right edge dragging left, the parent
                    // may intercept again.
                    if (getMatrixRectF().left == 0 && gapX > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if ((int) getMatrixRectF().right == getWidth() && gapX < 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                int moveX = (int) (focusX - touchX);
                int moveY = (int) (focusY - touchY);
                // A move past the squared slop cancels the click: with slop 8 the limit is 64, so
                // (5, 6) = 61 keeps it and (6, 6) = 72 drops it.
                if (moveX * moveX + moveY * moveY > touchSlopSquared) {
                    clickPending = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:  // pointer_up移除的事件.
                // Scale 1 and zero offsets change nothing; the call only lets an expired window
                // reset.
                updateAccumulators(0, 0, 1);
                if (event.getPointerCount() <= 1) {
                    isZooming = false;
                }
                // onUp时，触发一次点击，如果此次Move发现超出了可点击范围，则不会触发。
                if (clickPending) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Splits the move into five geometric steps posted 40 ms apart starting now: each scales by
     * scale^(1/5) and shifts a fifth of the offset. Example: scale 32 and transX 0.5 on a 1000-px
     * view give five steps of 2x and 100 px. Each step is clamped on its own.
     */
    public void animateScaleTranslate(double transX, double transY, double scale) {
        final double offsetX = transX * viewWidth;
        final double offsetY = transY * viewHeight;
        final int num = 5;
        final int delay = 40;
        for (int i = 0; i < num; i++) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    zoomBy((float) Math.pow(scale, 1 / (double) num), offsetX / (double) num, offsetY / (double) num);
                }
            }, i * delay);
        }
    }

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }

    public interface OnChangeListener {

    }
}
