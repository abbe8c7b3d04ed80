/*
 * Transparent touch surface that feeds every touch event to both a pinch-scale detector and a tap
 * detector. It forwards the results to one optional listener: single taps as clicks, scale changes
 * as the factor minus one (at most one every 22 ms), and the end of a pinch. Scroll, fling, long
 * press and show-press are ignored. With no listener set, gestures are still detected but nothing
 * is reported.
 */
package com.lorvetec.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class GestureLayout extends View implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener {

    private final ScaleGestureDetector scaleGestureDetector;
    private final GestureDetector gestureDetector;
    private GestureListen gestureListen;
    /**
     * Time in ms of the last scale step sent to the listener. It starts at 0, so the first step
     * always passes the throttle.
     */
    private long updateTime = 0;

    public interface GestureListen{
        /**
         * 单机事件
         * @param event
         */
        void onClick(MotionEvent event);

        /**
         * 缩放事件
         * @param difFactor  大于0：放大，小于0：缩小
         */
        void onScale(float difFactor);

        /**
         * 缩放结束
         */
        void onScaleEnd();

    }

    public GestureLayout(Context context) {
        this(context, null, 0);
    }

    public GestureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        scaleGestureDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, this);
    }

    public void setGestureListen(GestureListen gestureListen) {
        this.gestureListen = gestureListen;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        // Consuming every event keeps the rest of each gesture coming to this view, which both
        // detectors need.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on reporting this pinch.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final float factor = detector.getScaleFactor();

        final long diffTime = System.currentTimeMillis() - updateTime;
        // Steps that arrive within 22 ms of the last forwarded one are dropped. For example, a
        // step 10 ms later gives 12, which is above 0, so nothing is sent.
        double sleepTime = 22.0 - diffTime;

        if(gestureListen != null && sleepTime <= 0) {
            // Subtracting one turns the ratio into a signed change: 1.05 becomes 0.05 (zoom in)
            // and 0.95 becomes -0.05 (zoom out).
            gestureListen.onScale(factor - 1);
            updateTime = System.currentTimeMillis();

            return true;
        }else {
            // Returning false tells ScaleGestureDetector the event was not handled. The detector
            // then keeps accumulating movement from the last accepted step, so throttled steps are
            // not lost.
            return false;
        }
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if(gestureListen != null)
            gestureListen.onScaleEnd();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        // Taps are reported on finger up, without waiting to rule out a double tap.
        if(gestureListen != null)
            gestureListen.onClick(e);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void Logi(String tag, String message){
    }

}
