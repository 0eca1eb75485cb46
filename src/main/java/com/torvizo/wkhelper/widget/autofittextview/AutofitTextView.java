/*
 * A TextView that hands the fitting of its text to an AutofitHelper built in its constructor. XML
 * attributes can set sizeToFit, a minimum size and a precision. sizeToFit defaults to true when
 * attributes are present and stays false when the view is built in code. The minimum is read as a
 * pixel dimension and passed through TextSizeUtils.adjustSize. The setTextSize, setLines and
 * setMaxLines overrides keep the helper's default size and line limit in step with the view.
 */
package com.torvizo.wkhelper.widget.autofittextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanbezo.lc.TextSizeUtils;
import com.torvizo.wkhelper.R;

import java.util.ArrayList;

public class AutofitTextView extends TextView {
    private AutofitHelper helper;

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AutofitHelper helper = new AutofitHelper(this);
        boolean sizeToFit = false;
        if (attrs != null) {
            Context ctx = getContext();
            // The helper's minimum becomes the attribute default. It is cast to int because
            // getDimensionPixelSize works in whole pixels.
            int minTextSize = (int) helper.minTextSize;
            float precision = helper.precision;

            TypedArray a = ctx.obtainStyledAttributes(attrs,
                    R.styleable.AutofitTextView, defStyleAttr, 0);

            sizeToFit = a.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
            minTextSize = a.getDimensionPixelSize(
                    R.styleable.AutofitTextView_minTextSize, minTextSize);
            precision = a.getFloat(R.styleable.AutofitTextView_precision, precision);

            a.recycle();

            float minTextSizePx = TextSizeUtils.adjustSize((float) minTextSize);
            if (minTextSizePx != helper.minTextSize) {
                helper.minTextSize = minTextSizePx;
                helper.adjustTextSize();
            }
            helper.setPrecision(precision);
        }
        // Fitting is switched on only after the limits are set. The width is still 0 here, so the
        // first real adjustment comes from the layout listener.
        helper.setSizeToFit(sizeToFit);

        if (helper.listeners == null) {
            helper.listeners = new ArrayList<>();
        }
        helper.listeners.add(this);
        this.helper = helper;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);

        // helper is null while the superclass constructor runs, so any calls made then skip it.
        // While the helper is resizing, the default must not be overwritten, or each fitted size
        // would become the new default.
        if (helper != null && !helper.sizing) {
            helper.setDefaultTextSize(size);
        }
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);

        if (helper != null) {
            helper.setMaxLines(lines);
        }
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);

        if (helper != null) {
            helper.setMaxLines(maxlines);
        }
    }

    public AutofitHelper getAutofitHelper() {
        return helper;
    }

    public void setSizeToFit(boolean sizeToFit) {
        helper.setSizeToFit(sizeToFit);
    }

    public float getMaxTextSize() {
        return helper.maxTextSize;
    }

    public void setMaxTextSize(float size) {
        float px = TextSizeUtils.adjustSize(size);
        // The maximum is passed through TextSizeUtils.adjustSize, and the text is refitted at once
        // only when that value differs from the current maximum.
        if (px != helper.maxTextSize) {
            helper.maxTextSize = px;
            helper.adjustTextSize();
        }
    }

    public float getMinTextSize() {
        return helper.minTextSize;
    }

    public float getPrecision() {
        return helper.precision;
    }

    /**
     * Sets the precision for determining the font size
     *
     * @param precision The amount of precision
     */
    public void setPrecision(float precision) {
        helper.setPrecision(precision);
    }
}
