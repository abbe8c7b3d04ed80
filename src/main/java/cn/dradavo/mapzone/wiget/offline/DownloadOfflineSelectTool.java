/*
 * Map tool that turns a single tap into a picked geometry and hands it to a callback. active
 * registers the tool as a map event listener, which routes taps to onSingleTapConfirmed; there a
 * selection envelope is built around the tap and, depending on a mode flag, the hit is taken
 * either from the offline layer's polygons or from the first visible, selectable feature layer
 * that reports one. The tool never sets the layer's selection itself; the OnSelectListen callback
 * decides what to do. deActive removes the listener using the map control stored by active. Every
 * gesture handler returns false.
 */
package cn.dradavo.mapzone.wiget.offline;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase.ITool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 离线地图图层选择
 */
public class DownloadOfflineSelectTool extends ITool implements IMapEventListener {
    /**
     * Assigned in active; used by deActive and by the feature-layer search.
     */
    private MapControl mapControl;
    /**
     * Mode flag: true picks from the offline layer's own polygons, false from the map's feature
     * layers.
     */
    private boolean isSelectOfflineFeature = false;
    private DownloadOfflineLayer downloadOfflineLayer;
    private OnSelectListen selectListen;

    public DownloadOfflineSelectTool(DownloadOfflineLayer downloadOfflineLayer) {
        this.downloadOfflineLayer = downloadOfflineLayer;
    }

    public void setSelectListen(OnSelectListen listen) {
        this.selectListen = listen;
    }

    @Override
    public boolean active(MapControl mapControl) {
        this.mapControl = mapControl;
        // This registration is what delivers gestures to the handlers below; deActive undoes it.
        this.mapControl.addMapEventListener(this);
        return super.active(mapControl);
    }

    public void setSelectOfflineFeature(boolean selectOfflineFeature) {
        isSelectOfflineFeature = selectOfflineFeature;
    }

    @Override
    public boolean deActive() {
        // Removes the listener added in active and reports success.
        mapControl.removeMapEventListener(this);
        return true;
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent, MapControl mapControl) {
        // The tap position in screen pixels; createSelectEnvelope turns it into a search envelope
        // for the map.
        PointF pointF = new PointF(motionEvent.getX(), motionEvent.getY());
        Envelope selectEnvelope = mapControl.getGeoMap().createSelectEnvelope(pointF);

        IGeometry geometry = null;
        MapSelectedObject selectedObject = null;
        if (isSelectOfflineFeature) {
            // In offline mode selectedObject stays null, so the callback receives null as its
            // second argument.
            geometry = downloadOfflineLayer.getSelectOne(selectEnvelope);
        } else {
            selectedObject = getSelectGeometry(selectEnvelope);
            if (selectedObject == null) {
                // No feature layer reported a hit, so the callback is not called.
                return false;
            }
            geometry = selectedObject.getGeometry();
        }


        // The callback runs only for a non-null geometry; its boolean result is not used and the
        // method returns false either way.
        if (geometry != null) {
            if (selectListen != null) {
                selectListen.onSelectGeometry(geometry, selectedObject);
            }
        }

        return false;
    }

    /**
     * Walks the data layers in list order, skipping anything that is not a FeatureLayer, is not
     * selectable or is not visible at the current view transform, and returns the first hit.
     * Example: for layers [A hidden, B selectable with a hit, C with a hit], B's object is
     * returned and C is never asked.
     */
    private MapSelectedObject getSelectGeometry(Envelope selectEnvelope) {
        List<ILayer> layers = mapControl.getGeoMap().getDataLayers();
        MapViewTransform mapViewTransform = mapControl.getGeoMap().getTransform();
        for (int i = 0; i < layers.size(); i++) {
            ILayer layer = layers.get(i);
            if (!(layer instanceof FeatureLayer)) {
                continue;
            }

            if (!layer.isSelectable()) {
                continue;
            }

            if (!layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                continue;
            }

            FeatureLayer featureLayer = (FeatureLayer) layer;
            MapSelectedObject mapSelectedObject = featureLayer.mapSelectOne(selectEnvelope);
            if (mapSelectedObject != null) {
                return mapSelectedObject;
            }
        }

        return null;
    }

    /**
     * The remaining gestures are ignored; each handler returns false.
     */
    @Override
    public boolean onDoubleTap(MotionEvent motionEvent, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent motionEvent, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector moveGestureDetector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector moveGestureDetector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector moveGestureDetector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionEvent motionEvent, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent, MapControl mapControl) {
        return false;
    }

    /**
     * Receives the picked geometry and, for feature-layer picks, the selected object; in offline
     * mode the object is null.
     */
    public interface OnSelectListen {
        boolean onSelectGeometry(IGeometry geometry, MapSelectedObject selectedObject);
    }
}
