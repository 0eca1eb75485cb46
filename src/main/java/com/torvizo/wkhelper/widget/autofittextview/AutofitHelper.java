/*
 * Shrinks a TextView's text size so the text fits the view's inner width within a line limit,
 * between minTextSize and a maximum taken from the view's starting size. adjustTextSize measures
 * the transformed text with a separate paint copied from the view's paint. It calls
 * binarySearchTextSize only when the text is too wide on one line or needs too many lines, then
 * floors the result at minTextSize and applies it in pixels. With sizeToFit on, a text watcher and
 * a layout listener rerun the adjustment after every text change and layout.
 */
package com.torvizo.wkhelper.widget.autofittextview;

import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lanbezo.lc.TextSizeUtils;

import java.util.ArrayList;

public final class AutofitHelper {
    // Binary search between minFontSize and maxFontSize for a size that fits the lines and width
    @SuppressWarnings("deprecation")
    private static float binarySearchTextSize(CharSequence source,
                                              TextPaint paint,
                                              float contentWidth,
                                              int maxLines,
                                              float minFontSize,
                                              float maxFontSize,
                                              float precision) {
        float result;

        // Each pass tries the midpoint of the range. Too many lines lower the top of the range and
        // too few raise the bottom. At the right line count, the widest line is compared with
        // contentWidth. Example: range 0 to 40, the first pass tries 20, and if 20 fits with room
        // to spare, the next pass tries 30.
        while (true) {
            result = (minFontSize + maxFontSize) / 2;
            paint.setTextSize(result);

            int lines = 1;
            StaticLayout layout = null;
            // For a single line no layout is built and lines stays 1, so that case always goes on
            // to the width check with measureText.
            if (maxLines != 1) {
                layout = new StaticLayout(source, paint, (int) contentWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1F, 0F, true);

                lines = layout.getLineCount();
            }


            if (lines > maxLines) {
                if (maxFontSize - minFontSize < precision) {
                    result = minFontSize;
                    break;
                }

                maxFontSize = result;
            } else if (lines < maxLines) {
                minFontSize = result;
            } else {
                float maxLineWidth = 0;
                if (maxLines == 1) {
                    maxLineWidth = paint.measureText(source, 0, source.length());
                } else {
                    for (int i = 0; i < lines; i++) {
                        if (layout.getLineWidth(i) > maxLineWidth) {
                            maxLineWidth = layout.getLineWidth(i);
                        }
                    }
                }

                if (maxFontSize - minFontSize < precision) {
                    result = minFontSize;
                    break;
                }

                if (maxLineWidth > contentWidth) {
                    maxFontSize = result;
                } else if (maxLineWidth < contentWidth) {
                    minFontSize = result;
                } else {
                    minFontSize = result;
                    break;
                }
            }
        }

        return result;
    }

    private TextView textView;
    private TextPaint textPaint;

    private boolean sizeToFit;
    private float defaultTextSize;
    private int maxLines;
    private TextWatcher textWatcher = new AutofitTextWatcher();
    private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();

    float maxTextSize;
    float minTextSize;
    float precision;

    ArrayList<Object> listeners;
    // Set while adjustTextSize is changing the text size.
    boolean sizing;

    AutofitHelper(TextView view) {
        this.textView = view;
        this.textPaint = new TextPaint();
        setDefaultTextSize(view.getTextSize());

        // A single-line transformation forces one line. Otherwise getMaxLines is read on API 16
        // and later, and older versions keep -1, which adjustTextSize treats as no limit.
        int maxLines = -1;
        TransformationMethod tm = view.getTransformationMethod();
        if (tm != null && tm instanceof SingleLineTransformationMethod) {
            maxLines = 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            maxLines = view.getMaxLines();
        }
        this.maxLines = maxLines;
        // Starting limits are an 8 pixel minimum, the view's current size as the maximum, and half
        // a pixel of precision.
        this.minTextSize = 8.0F;
        this.maxTextSize = defaultTextSize;
        this.precision = 0.5F;
    }

    public AutofitHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            adjustTextSize();
        }

        return this;
    }

    public AutofitHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            adjustTextSize();
        }

        return this;
    }

    public AutofitHelper setSizeToFit(boolean sizeToFit) {
        if (this.sizeToFit != sizeToFit) {
            this.sizeToFit = sizeToFit;
            if (sizeToFit) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);
                adjustTextSize();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            }
        }

        return this;
    }

    final void setDefaultTextSize(float defaultTextSize) {
        // The size is passed through TextSizeUtils.adjustSize before it is stored.
        float px = TextSizeUtils.adjustSize(defaultTextSize);
        if (this.defaultTextSize != px) {
            this.defaultTextSize = px;
        }
    }

    @SuppressWarnings("deprecation")
    final void adjustTextSize() {
        float oldSize = this.textView.getTextSize();

        sizing = true;

        TextView view = this.textView;
        TextPaint paint = this.textPaint;
        float minTextSize = this.minTextSize;
        float maxTextSize = this.maxTextSize;
        int maxLines = this.maxLines;
        float precision = this.precision;

        // A limit of zero or less, or Integer.MAX_VALUE as an unlimited TextView reports it, means
        // no limit, so the size is left alone.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            sizing = false;
            return;
        }

        int targetWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();

        // Before the first layout the width is 0, so the call returns, and the layout listener
        // retries once the view has a size.
        if (targetWidth <= 0) {
            sizing = false;
            return;
        }

        CharSequence text = view.getText();

        // The transformed text is measured because that is the text the view draws.
        TransformationMethod method = view.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, view);
        }

        paint.set(view.getPaint());
        paint.setTextSize(maxTextSize);

        // A search runs only when the text overflows at the maximum size. Text that already fits
        // is set back to the maximum, so it grows again after a shorter text replaces a longer
        // one.
        if ((maxLines == 1 && paint.measureText(text, 0, text.length()) > targetWidth)) {
            maxTextSize = binarySearchTextSize(
                    text, paint, targetWidth, maxLines, 0F, maxTextSize, precision);
        } else {
            paint.setTextSize(maxTextSize);
            StaticLayout layout = new StaticLayout(
                    text, paint, targetWidth, Layout.Alignment.ALIGN_NORMAL, 1F, 0F, true);

            if (layout.getLineCount() > maxLines) {
                maxTextSize = binarySearchTextSize(
                        text, paint, targetWidth, maxLines, 0F, maxTextSize, precision);
            }
        }

        // Never go below the minimum text size.
        if (maxTextSize < minTextSize) maxTextSize = minTextSize;

        // Since sizing is set during this call, the owning view's setTextSize override does not
        // take the fitted size as a new default.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);

        sizing = false;

        float newSize = this.textView.getTextSize();

        // Listeners are notified only when the applied size actually changed.
        if (newSize != oldSize) {
            notifyListeners();
        }
    }

    private void notifyListeners() {
        if (listeners != null) {
            for (Object listener : listeners) {
            }
        }
    }

    private final class AutofitTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            adjustTextSize();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private final class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v,
                                   int left,
                                   int top,
                                   int right,
                                   int bottom,
                                   int oldLeft,
                                   int oldTop,
                                   int oldRight,
                                   int oldBottom) {
            AutofitHelper.this.adjustTextSize();
        }
    }
}
