package com.fenvitra.desktop.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Draws the glowing outline that marks the cell under a dragged icon. */
public class HolographicOutlineHelper {
    private static HolographicOutlineHelper sInstance;
    private final Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private HolographicOutlineHelper(Context context) {
        // OUTER draws only the glow outside the shape, not the shape itself. The +1 keeps the
        // radius above 0 even when the dp value truncates to 0.
        blurPaint.setMaskFilter(new BlurMaskFilter(Utils.convertDpToPixel(context, 4) + 1, BlurMaskFilter.Blur.OUTER));
        outlinePaint.setColor(Color.WHITE);
    }

    public static HolographicOutlineHelper getInstance(Context context) {
        // Built once from the application context. Later calls ignore the context they pass.
        if (sInstance == null) {
            sInstance = new HolographicOutlineHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /** A new bitmap of the icon's size holding its blurred outline; null for a null or recycled icon. */
    public Bitmap createMediumDropShadow(Bitmap icon) {
        if (icon == null || icon.isRecycled()) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        int[] offset = new int[2];
        // With the blur paint, extractAlpha returns a larger bitmap and its offset from the icon's
        // corner, usually negative, so the glow is drawn back around the icon. Whatever lies
        // outside the icon's size is clipped.
        Bitmap outline = icon.extractAlpha(blurPaint, offset);
        new Canvas(result).drawBitmap(outline, offset[0], offset[1], outlinePaint);
        outline.recycle();
        return result;
    }

    /** Draws the outline held in bitmap once more on the canvas, which strengthens it. */
    public void applyExpensiveOutlineWithBlur(Bitmap bitmap, Canvas canvas) {
        // Drawn at 0,0 with no offset, so bitmap must already be aligned with the canvas.
        Bitmap outline = bitmap.extractAlpha();
        canvas.drawBitmap(outline, 0, 0, outlinePaint);
        outline.recycle();
    }

    public void recycleShadowBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
