/*
 * Draws a new bitmap with a soft shadow under an icon. One instance per process holds the blur and
 * shadow paints, built once from the first context's density.
 */
package com.fenvitra.desktop.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Puts a soft shadow under an icon's shape. */
public class ShadowGenerator {
    private static ShadowGenerator sInstance;
    private final Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Example at density 3: 3 + 1 = 4 px down.
     */
    private final int shadowOffset;

    private ShadowGenerator(Context context) {
        // The + 1 keeps the blur radius above zero when the dp conversion truncates to 0; at
        // density 3 it is 7 px.
        blurPaint.setMaskFilter(new BlurMaskFilter(Utils.convertDpToPixel(context, 2) + 1, BlurMaskFilter.Blur.NORMAL));
        // Black at an alpha of 90 out of 255.
        shadowPaint.setColor(Color.argb(90, 0, 0, 0));
        shadowOffset = Utils.convertDpToPixel(context, 1) + 1;
    }

    public static ShadowGenerator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShadowGenerator(context.getApplicationContext());
        }
        return sInstance;
    }

    /** A new bitmap of the icon's size: the blurred shadow of its shape, a little lower, under the icon. */
    public Bitmap recreateIcon(Bitmap icon) {
        // The result is the icon's size, so any part of the blur that spreads past its edges is
        // cut off.
        Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int[] offset = new int[2];
        // extractAlpha with a blur paint returns a larger alpha bitmap and writes into offset
        // where its top-left sits relative to the icon, so drawing at offset centres the blur on
        // the shape.
        Bitmap shadow = icon.extractAlpha(blurPaint, offset);
        // The shadow is drawn first and shifted down, so the icon drawn next covers it except
        // below its lower edge.
        canvas.drawBitmap(shadow, offset[0], offset[1] + shadowOffset, shadowPaint);
        canvas.drawBitmap(icon, 0, 0, null);
        // Only the temporary shadow is recycled; the caller still owns the icon.
        shadow.recycle();
        return result;
    }
}
