/*
 * Draws one bitmap stretched to the drawable's bounds, shifted by a fixed offset. It uses an
 * anti-aliased, bitmap-filtered Paint that also carries any alpha and colour filter set on the
 * drawable.
 */
package com.draderio.mapzone.mzform.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 单元格右侧的历史记录图标：图片画在边界内，并按给定的偏移移动位置
 */
public class HistoryDrawable extends Drawable {
    private final Bitmap bitmap;
    private final float offsetX;
    private final float offsetY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * @param left 图标左边的起点
     * @param dx   横向偏移
     * @param dy   纵向偏移
     */
    public HistoryDrawable(Bitmap bitmap, int left, float dx, int dy) {
        this.bitmap = bitmap;
        // The horizontal shift is left plus dx, for example 12.5 px for left 10 and dx 2.5. dy
        // alone gives the vertical shift.
        this.offsetX = left + dx;
        this.offsetY = dy;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        Rect bounds = getBounds();
        RectF dst = new RectF(bounds.left + offsetX, bounds.top + offsetY,
                bounds.right + offsetX, bounds.bottom + offsetY);
        // A null source rect draws the whole bitmap scaled into dst, so the bitmap's own size has
        // no effect; only the bounds and offset decide where it lands.
        canvas.drawBitmap(bitmap, null, dst, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reports TRANSLUCENT, whatever the bitmap holds, so views behind it are still
        // drawn.
        return PixelFormat.TRANSLUCENT;
    }
}
