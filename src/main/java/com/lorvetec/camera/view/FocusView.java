/*
 * Draws a focus marker: a circle inset from the view's edges plus four short ticks pointing inward
 * from the middle of each edge. Everything is drawn with one stroked paint whose color callers can
 * change, and all sizes scale with screen density.
 */
package com.lorvetec.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FocusView extends View{
    /**
     * This is where each tick ends, measured from its edge: 8 dp in pixels. Each tick runs from
     * strokeWidth out to this distance, so at density 2 a tick spans 3px to 16px from the edge.
     */
    private final float line_len;
    private final float strokeWidth;
    private Paint mPaint;
    private int center_x;
    private int center_y;

    public FocusView(Context context) {
        this(context, null, 0);
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final float density = context.getResources().getDisplayMetrics().density;

        this.line_len = 8 * density;
        strokeWidth = 1.5f * density;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The center is recomputed on every draw, so the marker follows the view's current size.
        center_x = getWidth()/2;
        center_y = getHeight()/2;

        // Subtracting the whole stroke width keeps the stroke, which straddles the circle's path,
        // inside the view. For example, a 100x80 view at density 2 gives 40 - 3 = 37, truncated to
        // an int.
        final int radius = (int)(Math.min(center_x, center_y) - strokeWidth);

        canvas.drawCircle(center_x, center_y, radius, mPaint);

        //上
        canvas.drawLine(center_x, strokeWidth,
                center_x, line_len,
                mPaint);
        //右
        canvas.drawLine(getWidth() - strokeWidth, center_y,
                getWidth() - line_len, center_y,
                mPaint);
        //下
        canvas.drawLine(center_x, getHeight() - strokeWidth,
                center_x, getHeight() - line_len,
                mPaint);
        //左
        canvas.drawLine(strokeWidth, center_y,
                line_len, center_y,
                mPaint);
    }

    /**
     * 设置控件颜色
     * @param color
     */
    public void setColor(int color){
        mPaint.setColor(color);
        // Invalidating makes the next frame draw with the new color.
        invalidate();
    }

}
