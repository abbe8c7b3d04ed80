/*
 * Draws a dial with a pointer line through its centre and lets a touch set the pointer's angle.
 * onTouchEvent turns the touch position into a whole-degree angle, stores it in kedu and calls
 * invalidate. onDraw then redraws the ticks, labels and pointer from that value.
 */
package com.calvira.dradavo.treeheight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 圆形刻度尺：拖动指针与地面坡线对齐，getKedu() 为指针与水平线的夹角（度，-90~90）
 */
public class SGCycleRulerView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 当前刻度（度） */
    private int kedu = 0;

    public SGCycleRulerView(Context context) {
        super(context);
        init();
    }

    public SGCycleRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(28f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        pointerPaint.setColor(0xFF3C9DFB);
        pointerPaint.setStrokeWidth(6f);
        pointerPaint.setTextSize(60f);
        pointerPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getKedu() {
        return kedu;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is 80% of the shorter half-side, so the dial fits inside the view in either
        // orientation.
        float radius = Math.min(cx, cy) * 0.8f;
        canvas.drawCircle(cx, cy, radius, linePaint);
        // 每5度一个刻度，每30度标注数值
        for (int angle = 0; angle < 360; angle += 5) {
            double rad = Math.toRadians(angle);
            float inner = angle % 30 == 0 ? radius * 0.85f : radius * 0.92f;
            // Screen y grows downward, so the sine is subtracted to keep angles running
            // counter-clockwise from the right-hand horizontal. Ticks at multiples of 30 start at
            // 0.85 of the radius and the rest at 0.92, so the labelled ticks are longer.
            canvas.drawLine(cx + (float) (inner * Math.cos(rad)), cy - (float) (inner * Math.sin(rad)),
                    cx + (float) (radius * Math.cos(rad)), cy - (float) (radius * Math.sin(rad)), linePaint);
            if (angle % 30 == 0) {
                // Each label shows the reading the pointer gives when one of its ends lies on that
                // tick: 120 gives -60, 210 gives 30 and 300 gives -60.
                int label = angle <= 90 ? angle : angle < 270 ? angle - 180 : angle - 360;
                float r = radius * 0.72f;
                // The added 10 pixels move the text baseline down, roughly centring the label on
                // its point.
                canvas.drawText(label + "\u00B0", cx + (float) (r * Math.cos(rad)),
                        cy - (float) (r * Math.sin(rad)) + 10f, textPaint);
            }
        }
        // 指针：过圆心、与水平线成 kedu 度
        double rad = Math.toRadians(kedu);
        float dx = (float) (radius * Math.cos(rad));
        float dy = (float) (radius * Math.sin(rad));
        // The two ends mirror each other through the centre, so the pointer spans the whole
        // diameter; a positive kedu tilts the right end upward.
        canvas.drawLine(cx - dx, cy + dy, cx + dx, cy - dy, pointerPaint);
        // The current reading is drawn in the pointer's colour and larger text, just above the
        // centre.
        canvas.drawText(kedu + "\u00B0", cx, cy - radius * 0.2f, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - getWidth() / 2f;
                // y is flipped so that up is positive, matching the angles drawn in onDraw.
                float dy = getHeight() / 2f - event.getY();
                // A touch exactly on the centre has no direction, so it is consumed without
                // changing kedu.
                if (dx == 0 && dy == 0) {
                    return true;
                }
                // atan2 gives -180 to 180. A touch up and to the left at 135 folds to -45, and one
                // down and to the left at -150 folds to 30.
                double angle = Math.toDegrees(Math.atan2(dy, dx));
                // 指针是过圆心的直线，另一侧的角度折回 -90~90
                if (angle > 90) {
                    angle -= 180;
                } else if (angle < -90) {
                    angle += 180;
                }
                // Rounded to whole degrees, so kedu stays within -90 to 90.
                kedu = (int) Math.round(angle);
                invalidate();
                // Returning true claims the gesture, so MOVE events keep arriving after DOWN.
                return true;
            default:
                // UP, CANCEL and all other actions go to the default handling, and kedu keeps its
                // last value.
                return super.onTouchEvent(event);
        }
    }
}
