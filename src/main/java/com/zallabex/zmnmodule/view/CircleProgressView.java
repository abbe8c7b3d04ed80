/*
 * Draws a light grey full ring, with an arc over it that runs clockwise from the top across the
 * progress share of the circle. Both use 8 dp strokes inset by half a stroke, so the ring fits
 * inside the view; a view that is not square draws an ellipse. The setters clamp or store their
 * value and redraw.
 */
package com.zallabex.zmnmodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0-100).
 */
public class CircleProgressView extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Kept within 0..100 by setProgress.
     */
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in px; e.g. a density of 3 gives a 24 px stroke.
        float stroke = 8 * context.getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0x3C, 0x93, 0xFC));
    }

    /** The colour of the filled part, as a colour resource. */
    public void setProgColor(int colorResId) {
        // Takes a colour resource id, not a colour value; the id is resolved here.
        progressPaint.setColor(getResources().getColor(colorResId));
        invalidate();
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped; e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half the stroke; e.g. a 200x200
        // view with a 16 px stroke gets an oval from 8 to 192.
        float half = backPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        // Angle 0 points to three o'clock, so -90 starts at the top; the float sweep avoids
        // integer truncation, e.g. progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }
}
