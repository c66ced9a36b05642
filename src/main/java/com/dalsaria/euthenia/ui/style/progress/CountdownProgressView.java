/*
 * Draws a stroked ring the size of the view and, when a CenterDraw is set, hands it the inner
 * rectangle and the seconds left to paint inside. Callers push the count with setProgress() and
 * the thinner-ring mode with setChange(), and each call triggers a redraw.
 */
package com.dalsaria.euthenia.ui.style.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A ring with the seconds left in its middle; progress is the seconds left.
 */
public class CountdownProgressView extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Stays null until setOnCenterDraw; without it no number is painted.
     */
    private CenterDraw centerDraw;
    private int progress;
    /**
     * When true, onDraw divides the width by 20 instead of 10 to get the stroke.
     */
    private boolean change;

    public CountdownProgressView(Context context) {
        super(context);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(0xFFFF8A00);
    }

    public void setOnCenterDraw(CenterDraw centerDraw) {
        this.centerDraw = centerDraw;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Requests a redraw so the new number appears on the next frame.
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * A thinner ring when the radius changes for a smaller layout.
     */
    public void setChange(boolean change) {
        this.change = change;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is at least 2 px, e.g. width 100 gives 10 (5 when change is set), while width
        // 30 gives 3 (2 when change is set, since 1.5 is raised to 2).
        float stroke = Math.max(2, getWidth() / (change ? 20f : 10f));
        ring.setStrokeWidth(stroke);
        // Insetting by the full stroke keeps the half of the line that falls outside the oval
        // inside the view.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawOval(bounds, ring);
        if (centerDraw != null) {
            // The ring itself is always drawn whole; the count reaches the screen only through
            // this call.
            centerDraw.draw(canvas, bounds, progress);
        }
    }
}
