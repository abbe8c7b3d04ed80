/*
 * Handles taps during image rectification. When the geo map's rectify-tile-point mode is 1 or 2, a
 * single tap is converted to map coordinates and stored as the from or to point, both on the
 * GeoMap and on every RectifyTileOverLayLayer among its overlay layers. The mode is reset to 0
 * after capture, so each arming takes one tap. Every other callback returns false.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.events;

import android.graphics.PointF;
import android.view.MotionEvent;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.RectifyTileOverLayLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 影像纠正的手势
 */
public class RectifyTileListener implements IMapEventListener {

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

    @Override
    public boolean onSingleTapUp(MotionEvent event, MapControl mapControl) {

        // Mode 1 captures the from point. A mode of 0, or any value other than 1 or 2, skips both
        // branches but still refreshes and returns true.
        if (1 == mapControl.getGeoMap().getRectifyTilePoint()) {
            // Event coordinates are in view pixels, and the control converts them to a map point
            // before it is stored.
            PointF pt = new PointF(event.getX(), event.getY());
            GeoPoint ptMap = mapControl.ScreenPoint2MapPoint(pt);

            mapControl.getGeoMap().setRectifyTileFromPoint(ptMap);
            // Resetting to 0 means a second tap leaves the captured point alone until the mode is
            // set again.
            mapControl.getGeoMap().setRectifyTilePoint(0);

            // Every matching overlay gets the same point; with no such layer, only the GeoMap
            // keeps it.
            for (ILayer layer : mapControl.getGeoMap().getOverlayLayers()) {
                if (layer instanceof RectifyTileOverLayLayer) {
                    RectifyTileOverLayLayer rectifyTileOverLayLayer = (RectifyTileOverLayLayer) layer;
                    rectifyTileOverLayLayer.setRectifyTileFromPoint(ptMap);
                }
            }
        } else if (2 == mapControl.getGeoMap().getRectifyTilePoint()) {
            PointF pt = new PointF(event.getX(), event.getY());
            GeoPoint ptMap = mapControl.ScreenPoint2MapPoint(pt);
            // Mode 2 mirrors mode 1 but writes the to point, first on the map and then on each
            // overlay.
            mapControl.getGeoMap().setRectifyTileToPoint(ptMap);
            mapControl.getGeoMap().setRectifyTilePoint(0);

            for (ILayer layer : mapControl.getGeoMap().getOverlayLayers()) {
                if (layer instanceof RectifyTileOverLayLayer) {
                    RectifyTileOverLayLayer rectifyTileOverLayLayer = (RectifyTileOverLayLayer) layer;
                    rectifyTileOverLayLayer.setRectifyTileToPoint(ptMap);
                }
            }
        }
        // The refresh runs after every tap, whether or not a point was captured, so overlays show
        // the new point.
        mapControl.getGeoMap().refreshAsync();

        return true;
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
