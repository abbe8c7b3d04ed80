/*
 * Draws a cell background from a given shape with the drawable's own paint. The stroke width is
 * fixed at construction, while colour and fill or stroke style are set later through setParam.
 */
package com.draderio.mapzone.uniform.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class UniCellBackgroundShape extends ShapeDrawable {

    private Paint paint;

    public UniCellBackgroundShape(Shape shape, int stroke) {
        super(shape);
        paint = getPaint();
        paint.setStrokeWidth(stroke);
        // 绘制四周的边线
    }

    public void setParam(Paint.Style style, int color) {
        paint.setColor(color);
        paint.setStyle(style);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        shape.draw(canvas, paint);
    }
}
