/*
 * Selection gesture listener in which every callback returns false without touching the event or
 * the map. It keeps the MapControl given to its constructor and defines a 50-pixel selection
 * tolerance.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.events;

import android.view.MotionEvent;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MapSelectListener implements IMapEventListener {

    private final static int MAP_SEL_TOLERANCE_PIXELS = 50;

    /**
     * Inside each callback, the parameter also named mapControl hides this field, so code there
     * reaches the argument unless it writes this.mapControl.
     */
    private MapControl mapControl;

    /**
     * Stores the control given at construction, which may differ from the one passed into later
     * callbacks.
     */
    public MapSelectListener(MapControl mMapControl) {
        this.mapControl = mMapControl;
    }

    @Override
    public boolean onDown(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionEvent e, MapControl mapControl) {
        return false;
    }

    /**
     * The parameter is named event here, but the body ignores it, as every callback in this class
     * does.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector detector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
        return false;
    }

}
