package com.torvizo.wkhelper.qrcode.core.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Renders a text as a QR code bitmap with zxing, with an optional logo drawn over its centre.
 */
public final class QrCodeBuilder {
    private static final String TAG = "QrCodeBuilder";

    /**
     * Drawn centred over the code at a fifth of its width; null draws none.
     */
    public Bitmap logo;

    private final String content;
    private final Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
    private int size;
    private int foreground = Color.BLACK;
    private int background = Color.WHITE;

    public QrCodeBuilder(String content) {
        this.content = content;
    }

    /**
     * A 400 pixel square, black modules on white.
     */
    public QrCodeBuilder withDefaults() {
        size = 400;
        foreground = Color.BLACK;
        background = Color.WHITE;
        return this;
    }

    public QrCodeBuilder hint(EncodeHintType type, Object value) {
        hints.put(type, value);
        return this;
    }

    /**
     * Returns null when the text can't be encoded.
     */
    public Bitmap build() {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            Log.e(TAG, "encode failed", e);
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? foreground : background;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            int logoSize = width / 5;
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        return bitmap;
    }
}
