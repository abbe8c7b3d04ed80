/*
 * Draws a one-pixel light grey line along the bottom edge of each visible RecyclerView row,
 * spanning that row's own width; onDraw runs before the rows are drawn, so lines sit beneath them.
 */
package com.lorvetec.common.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin grey lines under the rows of the calendar list.
 */
public class CustomItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public CustomItemDecoration() {
        paint.setColor(Color.parseColor("#E0E0E0"));
        paint.setStrokeWidth(1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Only attached children are visited, so lines follow the rows now laid out, not the
        // adapter's item count.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            float y = child.getBottom();
            c.drawLine(child.getLeft(), y, child.getRight(), y, paint);
        }
    }
}
