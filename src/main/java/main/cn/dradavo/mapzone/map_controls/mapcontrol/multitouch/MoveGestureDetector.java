/*
 * Turns a touch stream into pan events. Every handled event recomputes the focus as the mean
 * position of the fingers that are down. The listener gets onMoveBegin, then onMove calls, then
 * onMoveEnd. inProgress holds whatever onMoveBegin returned, and onMove and onMoveEnd are called
 * only while it is true. A change in finger count ends the current move and begins a new one, so
 * the listener can reset its baseline before the focus jumps.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 手指移动（平移）手势检测：按下时开始，移动中不断回报焦点（各手指的中点），抬起或取消时结束。
 */
public class MoveGestureDetector {

    /**
     * 移动手势的监听
     */
    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);

        boolean inMoving();
    }

    private final Context context;
    private final OnMoveGestureListener listener;
    private boolean inProgress;
    private final PointF mCurrFocusInternal = new PointF();

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                updateFocus(event, -1);
                // If the listener returns false, MOVE events are ignored until the next
                // finger-count change or a new DOWN.
                inProgress = listener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // 手指数变化时焦点会跳变：先结束本次移动，再以新焦点开始
                if (inProgress) {
                    listener.onMoveEnd(this);
                }
                // On POINTER_UP the lifting finger is still in the event, so its index is skipped.
                // For example, fingers at (100,200) and (300,400) give focus (200,300); lifting
                // the second leaves (100,200), where the new move begins.
                updateFocus(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
                inProgress = listener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // The focus is updated before onMove, so the listener reads the new position
                // through getFocusX and getFocusY.
                updateFocus(event, -1);
                if (inProgress) {
                    listener.onMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateFocus(event, -1);
                if (inProgress) {
                    listener.onMoveEnd(this);
                }
                // Cleared whatever its previous value, so the next DOWN always starts fresh.
                inProgress = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 焦点取按下的各手指的中点，skipIndex 指出正在抬起的手指（不计入）
     */
    private void updateFocus(MotionEvent event, int skipIndex) {
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        // When no finger is counted, the previous focus is kept instead of dividing by zero.
        if (count > 0) {
            mCurrFocusInternal.set(sumX / count, sumY / count);
        }
    }

    public float getFocusX() {
        return mCurrFocusInternal.x;
    }

    public float getFocusY() {
        return mCurrFocusInternal.y;
    }

    /**
     * Returns the detector's own point, which every later event overwrites; copy it to keep a
     * value.
     */
    public PointF getmCurrFocusInternal() {
        return mCurrFocusInternal;
    }

    public boolean isInProgress() {
        return inProgress;
    }
}
