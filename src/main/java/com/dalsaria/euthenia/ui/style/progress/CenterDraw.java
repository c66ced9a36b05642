/*
 * Paints one number, centred inside a given rectangle, on whatever canvas the countdown view hands
 * it.
 */
package com.dalsaria.euthenia.ui.style.progress;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws the seconds left in the middle of the countdown ring.
 */
public class CenterDraw {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void draw(Canvas canvas, RectF bounds, int seconds) {
        // The color is set on each draw because the one Paint is reused for every frame.
        paint.setColor(0xFFFFFFFF);
        // The text is half as tall as the ring's inner box, e.g. a box 80 high gives text size 40.
        paint.setTextSize(bounds.height() / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent positive, so subtracting their mean moves the baseline
        // down until the glyphs sit centred on centerY.
        float y = bounds.centerY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(String.valueOf(seconds), bounds.centerX(), y, paint);
    }
}
