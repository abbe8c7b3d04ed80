/*
 * Draws a bold, centred 14sp label on top of a filled circle. The circle's colour comes from
 * setBackgroundColor. Its radius is recalculated in onSizeChanged, so the circle always fits the
 * shorter side of the view.
 */
package com.lorvetec.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ListMenuView extends TextView {

    private Paint paint = new Paint();
    private int radius;
    private int bgColor;


    public ListMenuView(Context context) {
        this(context, null);
    }

    public ListMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        setGravity(Gravity.CENTER);
        setTextSize(14);
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the shorter side; for example a 120x80 view gives radius 40, so the circle touches
        // the top and bottom but not the sides.
        radius = Math.min(w, h) / 2;
    }

    /**
     * Does not set a view background. It only stores the colour of the circle painted in onDraw
     * and asks for a redraw.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.bgColor = color;
        paint.setColor(bgColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the text lands on top of the circle. Until
        // setBackgroundColor is called the paint keeps its default colour, which is black.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        super.onDraw(canvas);
    }
}
