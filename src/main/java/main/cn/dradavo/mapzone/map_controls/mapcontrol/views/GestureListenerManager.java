/*
 * Routes map gesture callbacks to an ordered list of IMapEventListener objects. Every dispatch
 * method walks the list from the front and stops at the first listener that returns true, so later
 * listeners never see an event an earlier one consumed. Listeners are added at the front and
 * duplicates are ignored, so the most recently added listener is asked first. Methods that return
 * boolean report true to the caller even when no listener consumed the event.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;

public class GestureListenerManager {

    /**
     * Order is priority: index 0 is asked first. The list is a plain unsynchronized ArrayList
     * shared by every dispatch loop.
     */
    private ArrayList<IMapEventListener> mapEventListenerMap = new ArrayList<>();

    /**
     * Returns true even with an empty list, so the caller always treats the touch as handled.
     */
    public boolean onDown(MotionEvent e, MapControl mapControl) {

        for (IMapEventListener listener : mapEventListenerMap) {
            if (listener.onDown(e, mapControl)) {
                break;
            }
        }
        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
                           MapControl mapControl) {

        for (IMapEventListener listener : mapEventListenerMap) {
            if (listener.onFling(e1, e2, velocityX, velocityY, mapControl)) {
                break;
            }
        }
        return true;
    }

    public boolean onLongPress(MotionEvent e, MapControl mapControl) {

        for (IMapEventListener listener : mapEventListenerMap) {
            if (listener.onLongPress(e, mapControl)) {
                break;
            }
        }
        return true;
    }

    public void onShowPress(MotionEvent e, MapControl mapControl) {

        for (IMapEventListener listener : mapEventListenerMap) {
            if (listener.onShowPress(e, mapControl)) {
                break;
            }
        }
    }

    /**
     * Any exception from a listener is printed and swallowed; listeners after the failing one are
     * skipped for this tap.
     */
    public boolean onSingleTapConfirmed(MotionEvent e, MapControl mapControl) {

        try {
            for (IMapEventListener listener : mapEventListenerMap) {
                if (listener.onSingleTapConfirmed(e, mapControl)) {
                    break;
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return true;
    }

    public boolean onDoubleTap(MotionEvent e, MapControl mapControl) {

        for (IMapEventListener listener : mapEventListenerMap) {
            if (listener.onDoubleTap(e, mapControl)) {
                break;
            }
        }
        return true;
    }

    public void clear() {
        mapEventListenerMap.clear();
    }

    /**
     * Removes by equals; a listener that is not present is a no-op.
     */
    public void removeMapEventListener(IMapEventListener listener) {
        mapEventListenerMap.remove(listener);
    }

    /**
     * Inserts at index 0, so adding A then B gives [B, A] and B may consume events before A sees
     * them. contains relies on equals, so an equal listener is not added twice.
     */
    public void addMapEventListener(IMapEventListener listener) {
        if (!mapEventListenerMap.contains(listener)) {
            mapEventListenerMap.add(0, listener);
        }
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY,
                            MapControl mapControl) {

        for (IMapEventListener listener : mapEventListenerMap) {
            if (listener.onScroll(e1, e2, distanceX, distanceY, mapControl)) {
                break;
            }
        }
        return true;
    }

    public boolean onSingleTapUp(MotionEvent event, MapControl mapControl) {

        // If the list changes while this loop iterates, the ArrayList iterator throws
        // ConcurrentModificationException; it is ignored and the remaining listeners are skipped.
        try {
            for (IMapEventListener listener : mapEventListenerMap) {
                if (listener.onSingleTapUp(event, mapControl)) {
                    break;
                }
            }
        } catch (ConcurrentModificationException ignored) {
        }
        return true;
    }

    /**
     * The listener's result only decides whether iteration stops; nothing is reported back to the
     * caller.
     */
    public void onMove(MoveGestureDetector detector, MapControl mapControl) {
        for (IMapEventListener iMapEventListener : mapEventListenerMap) {
            if (iMapEventListener.onMove(detector, mapControl)) {
                break;
            }

        }
    }

    public void onMoveBegin(MoveGestureDetector detector, MapControl mapControl) {
        for (IMapEventListener iMapEventListener : mapEventListenerMap) {
            if (iMapEventListener.onMoveBegin(detector, mapControl)) {
                break;
            }

        }
    }

    public void onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
        for (IMapEventListener iMapEventListener : mapEventListenerMap) {
            if (iMapEventListener.onMoveEnd(detector, mapControl)) {
                break;
            }

        }
    }
}
