/*
 * Draws the rubber-band rectangle of a frame selection. setSelectTool registers the view as the
 * tool's long-press listener, and nothing is drawn until it is called. The three callbacks store
 * or clear the start and end points and request a redraw. onDraw paints a translucent fill and a
 * border only when both points are set.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import main.cn.dradavo.mapzone.map_controls.gis.tool.SelectTool;

/**
 * The frame of a frame selection: after a long press on the map the finger drags a rectangle,
 * which this view draws over the screen until the finger is lifted (the select tool selects what
 * it covers).
 */
public class FrameSelectionView extends View implements SelectTool.OnLongPressListener {
    /**
     * The fill is the border's blue at alpha 60 of 255, so the map shows through.
     */
    private final Paint fill = new Paint();
    private final Paint border = new Paint();
    private PointF startPoint;
    private PointF endPoint;

    public FrameSelectionView(Context context) {
        super(context);
        fill.setColor(Color.argb(60, 47, 111, 214));
        fill.setStyle(Paint.Style.FILL);
        border.setColor(Color.rgb(47, 111, 214));
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setSelectTool(SelectTool selectTool) {
        selectTool.setLongPressListener(this);
    }

    @Override
    public void onLongPressWindow(PointF point) {
        // The points are copied, so the caller can reuse its PointF objects.
        startPoint = new PointF(point.x, point.y);
        // Clearing the end point means a new press shows nothing until the first move.
        endPoint = null;
        invalidate();
    }

    @Override
    public void onMoveAfterLongPress(PointF point) {
        endPoint = new PointF(point.x, point.y);
        invalidate();
    }

    @Override
    public void onMoveEndAfterLongPress() {
        startPoint = null;
        endPoint = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startPoint == null || endPoint == null) {
            return;
        }
        // min and max make the rectangle work in any drag direction. For example, a start of
        // (200,100) and an end of (50,300) give left 50, top 100, right 200, bottom 300.
        float left = Math.min(startPoint.x, endPoint.x);
        float right = Math.max(startPoint.x, endPoint.x);
        float top = Math.min(startPoint.y, endPoint.y);
        float bottom = Math.max(startPoint.y, endPoint.y);
        canvas.drawRect(left, top, right, bottom, fill);
        // The border is drawn after the fill so it stays on top.
        canvas.drawRect(left, top, right, bottom, border);
    }
}
