/*
 * Gesture callbacks for a map view. Each one receives the raw MotionEvent or events, or a
 * MoveGestureDetector, together with the MapControl the gesture happened on, and returns a
 * boolean. The set follows Android's GestureDetector tap, scroll, fling and double-tap callbacks,
 * with long press and show press also returning a value here. It adds begin, move and end steps
 * from a move detector.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.events;

import android.view.MotionEvent;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 地图手势事件监听
 */
public interface IMapEventListener {

    public boolean onDown(MotionEvent e, MapControl mapControl);

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, MapControl mapControl);

    public boolean onLongPress(MotionEvent e, MapControl mapControl);

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, MapControl mapControl);

    public boolean onShowPress(MotionEvent e, MapControl mapControl);

    public boolean onSingleTapUp(MotionEvent e, MapControl mapControl);

    public boolean onDoubleTap(MotionEvent e, MapControl mapControl);

    public boolean onSingleTapConfirmed(MotionEvent e, MapControl mapControl);

    public boolean onMove(MoveGestureDetector detector, MapControl mapControl);

    public boolean onMoveBegin(MoveGestureDetector detector, MapControl mapControl);

    public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl);

}
