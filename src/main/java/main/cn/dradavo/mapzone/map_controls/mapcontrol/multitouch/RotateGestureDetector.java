/*
 * Tracks the angle of the line from the first pointer to the second and reports how it changes, in
 * degrees, while at least two fingers are down. The first qualifying event only sets the baseline
 * and calls onRotateBegin. Later MOVE events compute the delta and call onRotate. A lone finger,
 * POINTER_UP, UP or CANCEL ends the gesture with onRotateEnd.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 双指旋转手势检测：两指连线的转角变化（度）
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    private final Context context;
    private final OnRotateGestureListener listener;
    private boolean inProgress;
    private double prevAngle;
    private float rotationDegreesDelta;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Any POINTER_UP ends the gesture even if two or more fingers remain. The next event with
        // two pointers starts again from a fresh baseline.
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (inProgress) {
                listener.onRotateEnd(this);
                inProgress = false;
            }
            return true;
        }
        // atan2 of the vector from pointer 0 to pointer 1, in degrees from -180 to 180; for
        // example, offsets (100,100) give 45.
        double angle = Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (!inProgress) {
            prevAngle = angle;
            rotationDegreesDelta = 0;
            inProgress = listener.onRotateBegin(this);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Previous minus current, so a baseline of 10 and an angle of 30 give a delta of -20.
            rotationDegreesDelta = (float) (prevAngle - angle);
            if (listener.onRotate(this)) {
                // The baseline advances only when the listener accepts the step; otherwise the
                // next delta is measured from the last accepted angle.
                prevAngle = angle;
            }
        }
        return true;
    }

    public float getRotationDegreesDelta() {
        return rotationDegreesDelta;
    }
}
