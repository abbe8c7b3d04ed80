/*
 * Draws a table cell as a rectangle filled with its own paint and, while the cell is marked
 * selected, outlines the same bounds with a stroke paint that all instances share. That shared
 * paint exists only after init has been called. Before that, selected cells draw with no outline.
 */
package com.lorvetec.common.excel.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 表格内的内容
 */
public class CellDrawable extends Drawable {
    private final Paint mPaint;

    private static Paint selectPaint;

    /**
     * Replaces the outline paint for every instance at once. lineSize becomes the stroke width in
     * pixels, and because the stroke is centred on the rectangle edge, half of it falls outside
     * the bounds.
     */
    public static void init(int selectColor, int lineSize) {
        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(selectColor);
        selectPaint.setStrokeWidth(lineSize);
    }

    public CellDrawable(int color) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
    }

    public void setColor(int color){
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(final Canvas canvas) {
        canvas.drawRect(getBounds(), mPaint);

        if(isSelect && selectPaint != null){
            canvas.drawRect(getBounds(), selectPaint);
        }
    }

    private boolean isSelect;

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

}
