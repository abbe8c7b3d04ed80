/*
 * Reports vertical movement of the midpoint between the first two pointers, in pixels. It follows
 * the same begin, step and end cycle as the rotation detector, and ends on a lone finger,
 * POINTER_UP, UP or CANCEL.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 双指上下推动手势检测：两指中点的纵向位移（像素）
 */
public class ShoveGestureDetector {

    public interface OnShoveGestureListener {
        boolean onShove(ShoveGestureDetector detector);

        boolean onShoveBegin(ShoveGestureDetector detector);

        void onShoveEnd(ShoveGestureDetector detector);
    }

    private final Context context;
    private final OnShoveGestureListener listener;
    private boolean inProgress;
    private float prevAverageY;
    private float shovePixelsDelta;

    public ShoveGestureDetector(Context context, OnShoveGestureListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (inProgress) {
                listener.onShoveEnd(this);
                inProgress = false;
            }
            return true;
        }
        // Only pointers 0 and 1 count, even when more fingers are down.
        float averageY = (event.getY(0) + event.getY(1)) / 2f;
        if (!inProgress) {
            prevAverageY = averageY;
            shovePixelsDelta = 0;
            inProgress = listener.onShoveBegin(this);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Positive when the fingers move down the screen; for example, a midpoint moving from
            // 400 to 430 gives 30.
            shovePixelsDelta = averageY - prevAverageY;
            if (listener.onShove(this)) {
                // The baseline advances only when the listener accepts the step, so rejected steps
                // accumulate into the next delta.
                prevAverageY = averageY;
            }
        }
        return true;
    }

    public float getShovePixelsDelta() {
        return shovePixelsDelta;
    }
}
