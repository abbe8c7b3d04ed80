/*
 * Keeps a collection of sketch features together with the coordinate system they belong to.
 * Callers call reset to set the coordinate system and empty the collection, then add features.
 * draw walks the features and requests a sketch symbol from SymbolUtils for each LineString.
 * pathFind returns an empty list, and the selection overrides return null.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.geojson.Feature;
import main.cn.dradavo.mapzone.map_controls.geojson.FeatureCollection;
import main.cn.dradavo.mapzone.map_controls.geojson.Geometry;
import main.cn.dradavo.mapzone.map_controls.geojson.LineString;
import main.cn.dradavo.mapzone.map_controls.geojson.Position;
import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 草绘覆盖物图层
 */
public class SketchOverlayLayer extends VectorLayer {

    private CoordinateSystem coordinateSystem;
    /**
     * Package-private and shared by reset, addFeature, addSketch and draw; reset empties it rather
     * than replacing it.
     */
    FeatureCollection featureCollection = new FeatureCollection();

    /**
     * Features added earlier are dropped, so features only ever pair with the current coordinate
     * system.
     */
    public void reset(CoordinateSystem coordinateSystem) {

        this.coordinateSystem = coordinateSystem;
        featureCollection.getFeatures().clear();
    }

    /**
     * Each Position is built from the point's Y value first and its X value second, and all points
     * go into one LineString feature.
     */
    private void addSketch(List<GeoPoint> points) {
        LineString lineString = new LineString();
        for (GeoPoint geoPoint : points) {
            Position position = new Position(geoPoint.getY(), geoPoint.getX());
            lineString.addPosition(position);
        }
        Feature feature = new Feature(lineString);
        featureCollection.addFeature(feature);
    }

    /**
     * Features are stored as given, with no check against the current coordinate system.
     */
    public void addFeature(Feature feature) {
        featureCollection.addFeature(feature);
    }

    @Override
    public void draw(Canvas canvas, MapViewTransform viewTrans, ICancel cancel) {
        for (Feature feature : featureCollection.getFeatures()) {
            Geometry geometry = feature.getGeometry();

            if (geometry instanceof LineString) {
                LineString lineString = (LineString) geometry;
                // Only LineString features reach this call; other geometry types are skipped.
                SymbolUtils.createSketchOverlayLayerSymbol();
            }
        }
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        // Null until reset has been called.
        return this.coordinateSystem;
    }



    /**
     * Returns a new empty list, never null.
     */
    @Override
    public List<GeoPoint> pathFind(GeoPoint from, GeoPoint to) {
        return new ArrayList<>();
    }

    @Override
    public Envelope getEnvelope() {
        return null;
    }

    /**
     * Reports true even though getEnvelope returns null.
     */
    @Override
    public boolean getProjectable() {
        return true;
    }

    @Override
    public List<MapSelectedObject> mapSelect(Envelope selectShape, SelectMode selectMode) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope envelope) {
        return null;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF screenPoint) {
        return null;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF screenPoint) {
        return null;
    }
}
