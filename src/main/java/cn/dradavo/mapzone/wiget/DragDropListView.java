/*
 * Lets rows be dragged to a new position. A touch-down on a visible drag handle sets dragPosition
 * and dragView in onInterceptTouchEvent. From then on, onTouchEvent takes every event until up or
 * cancel. On up, it works out the drop position and calls onItemDrop. The view itself draws no
 * moving row; the listener's onItemDrag and onItemDrop are where the list reacts.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows can be moved: a touch that starts on a row's shown drag handle (the view id the
 * adapter's OnItemDragDropListener names) drags the row, and lifting the finger drops it on the
 * row under it.
 */
public class DragDropListView extends ListView {
    /**
     * This is null when the adapter is not an OnItemDragDropListener, and that turns dragging off.
     */
    private OnItemDragDropListener dragDropListener;
    /**
     * INVALID_POSITION means no drag is running.
     */
    private int dragPosition = INVALID_POSITION;
    private View dragView;

    public DragDropListView(Context context) {
        super(context);
    }

    public DragDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragDropListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the adapter; when it is an OnItemDragDropListener its rows can be dragged. */
    public void setDragDropAdapter(ListAdapter adapter) {
        dragDropListener = adapter instanceof OnItemDragDropListener ? (OnItemDragDropListener) adapter : null;
        setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragDropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION) {
                // pointToPosition gives an adapter position, but getChildAt needs the index among
                // the visible rows. For example, position 12 with 10 as the first visible row is
                // child 2.
                View row = getChildAt(position - getFirstVisiblePosition());
                // getDragHandler gives the view id of the handle inside each row.
                View handle = row == null ? null : row.findViewById(dragDropListener.getDragHandler());
                if (handle != null && handle.isShown() && isOnView(handle, row, ev)) {
                    dragPosition = position;
                    dragView = row;
                    dragDropListener.onItemDrag(this, row, position, getItemIdAtPosition(position));
                    // Returning true takes the rest of this gesture away from the list's normal
                    // handling and sends it to onTouchEvent.
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The handle's offset plus the row's offset puts the handle in the list's coordinates, which
     * are the coordinates of the event. For example, a row top of 120 and a handle top of 10 cover
     * y from 130 up to 130 plus the handle height.
     */
    private boolean isOnView(View handle, View row, MotionEvent ev) {
        int left = row.getLeft() + handle.getLeft();
        int top = row.getTop() + handle.getTop();
        return ev.getX() >= left && ev.getX() < left + handle.getWidth()
                && ev.getY() >= top && ev.getY() < top + handle.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition != INVALID_POSITION) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP) {
                int drop = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (drop == INVALID_POSITION) {
                    // A lift outside any row drops at position 0 when it is above the list.
                    // Otherwise, such as in the space below the last row, it drops on the last
                    // row; a list of 5 rows gives 4.
                    drop = ev.getY() < 0 ? 0 : getCount() - 1;
                }
                // from keeps the start position because the drag state is cleared before the
                // listener is called.
                int from = dragPosition;
                dragPosition = INVALID_POSITION;
                dragDropListener.onItemDrop(this, dragView, from, drop, getItemIdAtPosition(from));
                dragView = null;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture ends the drag without calling onItemDrop.
                dragPosition = INVALID_POSITION;
                dragView = null;
            }
            // While a drag runs, every event is consumed, so the list neither scrolls nor clicks.
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
