/*
 * Keeps a set of polygons for picking offline map areas and paints them on the map canvas, with
 * one chosen polygon drawn in a second style. Geometries passed to addIGeometry or
 * setSelectGeometry are first reprojected in place into the map control's coordinate system, so
 * draw can hand them straight to the symbols with the current view transform. The polygon list is
 * a synchronized list, and draw and getSelectOne copy it before iterating. A registered listener
 * is told each time setSelectGeometry runs. The selection overrides return null, so picking goes
 * through getSelectOne instead.
 */
package cn.dradavo.mapzone.wiget.offline;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 离线地图图层
 */
public class DownloadOfflineLayer extends VectorLayer {
    /**
     * Collections.synchronizedList serializes single add, remove and clear calls but not
     * iteration, which is why draw and getSelectOne iterate over a copy.
     */
    private List<IGeometry> geoPolygons = Collections.synchronizedList(new ArrayList<>());
    /**
     * The chosen polygon; draw compares it by reference, so when the same object is also in
     * geoPolygons it is painted once, in the highlight style.
     */
    private IGeometry selectGeometry;//当前已选择的面

    private MapControl mapControl;
    private CoordinateSystem coordinateSystem;
    private IGeometryChangeListen geometryChangeListen;

    public DownloadOfflineLayer(MapControl mapControl, CoordinateSystem coordinateSystem) {
        this.mapControl = mapControl;
        this.coordinateSystem = coordinateSystem;

        // Style for every polygon except the chosen one, drawn with alpha 100.
        normalSimple = new SimplePolygonSymbol(0.5f, Color.argb(255, 51, 102, 204), true, Color.argb(255, 31, 155, 170));
        normalSimple.setAlpha(100);

        // Highlight style used only for selectGeometry, also with alpha 100.
        highSimple = new SimplePolygonSymbol(0.5F, Color.argb(255,246,148,29), true, Color.argb(255,235,67,16));
        highSimple.setAlpha(100);

    }

    /**
     * A non-null geometry is reprojected in place before it is stored, so the listener and draw
     * receive map coordinates; passing null clears the selection and the listener is still called,
     * with null.
     */
    public void setSelectGeometry(IGeometry geometry) {
        if (geometry != null) {
            transform(geometry);
        }
        this.selectGeometry = geometry;

        if (geometryChangeListen != null) {
            geometryChangeListen.onGeometryChange(selectGeometry);
        }
    }

    public void setGeometryChangeListen(IGeometryChangeListen geometryChangeListen) {
        this.geometryChangeListen = geometryChangeListen;
    }

    public IGeometry getSelectGeometry() {
        return selectGeometry;
    }

    private SimplePolygonSymbol normalSimple;
    private SimplePolygonSymbol highSimple;

    @Override
    public void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel cancel) {
        // Copying first means an add or remove made while drawing cannot disturb this loop.
        for (IGeometry polygon : new ArrayList<>(geoPolygons)) {
            if (polygon == selectGeometry) {
                continue;
            }

            normalSimple.draw(polygon, canvas, mapViewTransform);
        }

        // Drawn after the loop so the highlight sits on top of the other polygons; it is drawn
        // even if it was never added to geoPolygons.
        if (selectGeometry != null) {
            highSimple.draw(selectGeometry, canvas, mapViewTransform);
        }

    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    /**
     * The geometry object itself is converted into the map's coordinate system, then appended;
     * adding the same object twice keeps two entries.
     */
    public void addIGeometry(IGeometry geometry) {
        transform(geometry);
        geoPolygons.add(geometry);

    }

    /**
     * Gets a transformer from the geometry's own coordinate system to the map's, applies it to the
     * geometry object and returns the transformer's result.
     */
    private boolean transform(IGeometry geometry) {
        CoordinateSystem mapCS = mapControl.getGeoMap().getCoordinateSystem();
        return CoordinateSystem.getTransformer(geometry.getCoordinateSystem(), mapCS).transform(geometry);
    }

    /**
     * List.remove(Object) drops the first equal entry; selectGeometry is left untouched, so a
     * removed polygon that is still selected keeps being drawn highlighted.
     */
    public boolean removeIGeometry(IGeometry geometry) {
        Boolean result = geoPolygons.remove(geometry);
        return result;
    }

    public List<IGeometry> getGeoPolygons() {
        return geoPolygons;
    }

    /**
     * Returns true only when something was removed; the current selection is not cleared.
     */
    public boolean clearGeometry() {
        if (geoPolygons.size() > 0) {
            geoPolygons.clear();
            return true;
        }
        return false;
    }

    /**
     * Returns the first polygon in insertion order that intersects the envelope, or null; where
     * polygons overlap, the one added earliest wins.
     */
    public IGeometry getSelectOne(Envelope selectEnvelope) {
        for (IGeometry polygon : new ArrayList<>(geoPolygons)) {
            if (SpatialAnylize.IsIntersect(polygon, selectEnvelope)) {
                return polygon;
            }
        }
        return null;
    }


    @Override
    public MapSelectedObject mapLabelSelectOne(PointF pointF) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope envelope) {
        return null;
    }

    @Override
    public List<MapSelectedObject> mapSelect(Envelope envelope, SelectMode selectMode) {
        return null;
    }

    @Override
    public Envelope getEnvelope() {
        return null;
    }

    @Override
    public boolean getProjectable() {
        return false;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF pointF) {
        return null;
    }

    /**
     * Called by setSelectGeometry with the new selection, which may be null.
     */
    public interface IGeometryChangeListen {
        void onGeometryChange(IGeometry geometry);
    }
}
