/*
 * Draws grid lines between RecyclerView cells laid out in columnCount columns. getItemOffsets
 * reserves lineWidth on the left and top of every cell, and on the right and bottom only for the
 * last column and last row, so neighbouring cells share a single gap. onDraw then strokes one left
 * edge, a line along each row's bottom and a line along each column's right edge, spanning from
 * the first to the last visible child.
 */
package com.lorvetec.common.excel.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 分割线控件
 */
public class RecycleGridDivider extends RecyclerView.ItemDecoration {

    private final int itemCount;
    private final int columnCount;
    private Paint paint;
    private final int lineWidth;

    /**
     * itemCount must be the adapter's total for isBottom to find the last row. A stroke twice
     * lineWidth wide, centred on a cell edge, covers the gap beside it.
     */
    public RecycleGridDivider(int itemCount, int columnCount, int lineColor, int lineWidth) {
        this.itemCount = itemCount;
        this.columnCount = columnCount;
        this.lineWidth = lineWidth;
        paint = new Paint();
        paint.setColor(lineColor);
        //抗锯齿
        paint.setAntiAlias(true);
        // 设置paint的　style　为FILL：实心
        paint.setStyle(Paint.Style.FILL);
        //设置paint的外框宽度
        paint.setStrokeWidth(lineWidth * 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //获得是第几格
        int itemPosition = parent.getChildAdapterPosition(view);
        //四个方向

        outRect.set(lineWidth, lineWidth,
                isRight(itemPosition) ? lineWidth : 0,
                isBottom(itemPosition) ? lineWidth : 0);
    }

    private boolean isRight(int position) {
        // Example: with 4 columns, positions 3, 7 and 11 end their rows.
        return position % columnCount == (columnCount - 1);
    }

    private boolean isBottom(int position) {
        // Example: with 10 items in 4 columns, positions 6 to 9 pass, which includes 6 and 7 from
        // the middle row.
        return (position) >= (itemCount - columnCount);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        View viewFirst = parent.getChildAt(0);//左上角的view
        // These indexes count attached children, not adapter positions, so the null check returns
        // early while fewer than columnCount children are attached.
        View viewFirstRight = parent.getChildAt(columnCount - 1);//右上角的view
        View viewLast = parent.getChildAt(childCount - 1);//右下角的view

        if (viewFirst == null || viewFirstRight == null || viewLast == null) {
            return;
        }

        float yFirstTop = viewFirst.getTop();
        float yLastBottom = viewLast.getBottom();
        float xFirstLeft = viewFirst.getLeft();
        float xFirstRightRight = viewFirstRight.getRight();
        //绘制最左边的线段(yFirstTop)
        //起点x座标，起点y座标，终点x座标，终点y座标
        canvas.drawLine(xFirstLeft, yFirstTop, xFirstLeft, yLastBottom, paint);

        //绘制上下的线段
        for (int i = 0; i < childCount; i = i + columnCount) {
            // i steps by columnCount, so only the first child of each visible row supplies a
            // bottom line.
            View view = parent.getChildAt(i);
            //起点x座标，起点y座标，终点x座标，终点y座标
            canvas.drawLine(xFirstLeft, view.getBottom(), xFirstRightRight, view.getBottom(), paint);
        }

        //绘制左右边的线段
        for (int i = 0; i < columnCount; i++) {
            View view = parent.getChildAt(i);
            //起点x座标，起点y座标，终点x座标，终点y座标
            canvas.drawLine(view.getRight(), yFirstTop, view.getRight(), yLastBottom, paint);
        }
    }
}
