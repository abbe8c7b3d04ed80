/*
 * Builds and draws a buffer polygon on the map. The polygon either comes straight from
 * setSelectGeometry or is rebuilt by createGeoByPoint from the point list, geometry type, buffer
 * size, cap type and direction given through the setters. Whenever a point list is present, draw
 * runs that rebuild first, so the setters take effect on the next draw. createGeoByPoint projects
 * the input into a 3-degree plane zone, buffers it with JTS, projects the rings back and stores a
 * GeoPolygon in the shared geometry field, which getCreateGeoPoint then reads.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.buffer.BufferOp;
import org.locationtech.jts.operation.buffer.BufferParameters;

public class TestBufferAreaLayer extends VectorLayer {

    /**
     * WGS84 equatorial radius in metres.
     */
    public final static double EARTH_RADIUS_M = 6378137;
    //默认符号对象
    private SimplePolygonSymbol normalSimple;

    //mapcontrol
    private MapControl mapControl;

    //缓冲图斑
    private IGeometry geometry;

    //外部生成缓冲区参数
    private double bufferSize;
    /**
     * For a point buffer this value goes to JTS as the end cap style, so
     * BufferParameters.CAP_ROUND (1) gives a disk and CAP_SQUARE (3) a square; line buffers ignore
     * it.
     */
    private int bufferType;
    /**
     * Read only for line buffers: 0 buffers both sides, 1 only the right side and 2 only the left
     * side, as traced in createGeoByPoint.
     */
    private int bufferDirection;

    //外部缓冲区生成
    private int geoType = -1;
    /**
     * geoType is 0 for a point buffer and 1 for a line buffer; the default -1 or any other value
     * makes createGeoByPoint clear the geometry. The first point's coordinate system decides the
     * plane zone, whether projection happens and the result's SRID.
     */
    private List<GeoPoint> geoPoints;

    public TestBufferAreaLayer(MapControl mapControl) {
        this.mapControl = mapControl;
        normalSimple = new SimplePolygonSymbol(0.5f, 0xFF3366CC, true, 0xFF1F9BAA);
        normalSimple.setAlpha(100);
    }

    public void setSelectGeometry(IGeometry geometry) {
        this.geometry = geometry;
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return null;
    }

    @Override
    public boolean getProjectable() {
        return false;
    }

    @Override
    public Envelope getEnvelope() {
        return null;
    }

    /**
     * Selection, hit tests and the envelope all return null, so the layer takes part in no map
     * query and only draws.
     */
    @Override
    public List<MapSelectedObject> mapSelect(Envelope env, SelectMode mode) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope env) {
        return null;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF point) {
        return null;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF point) {
        return null;
    }

    @Override
    public void draw(Canvas canvas, MapViewTransform mapTransform, ICancel cancel) {
        // The buffer is rebuilt from geoPoints on every draw once points are set, and an empty
        // list clears it; while none are set, a value from setSelectGeometry is drawn as it was set.
        if (this.geoPoints != null) {
            createGeoByPoint();
        }
        if (geometry != null) {
            // createGeoByPoint stores its result in the input points' coordinate system, so this
            // step brings the polygon into the map's system before the symbol draws it.
            this.transform(geometry);
            normalSimple.draw(geometry, canvas, mapTransform);
        } else {
            switch (geoType) {
                case 0:

                    break;
                case 1:

                    break;
            }

        }
    }

    //过程转换
    private boolean transform(IGeometry geo) {
        // Builds a transformer from the geometry's own system to the map's current system and
        // returns its success flag; draw does not check that flag.
        CoordinateSystem cs = this.mapControl.getGeoMap().getCoordinateSystem();
        GeoTransformer trans = CoordinateSystem.getTransformer(geo.getCoordinateSystem(), cs);
        return trans.transform(geo);
    }

    public double getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(double bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getBufferType() {
        return bufferType;
    }

    public void setBufferType(int bufferType) {
        this.bufferType = bufferType;
    }

    public int getBufferDirection() {
        return bufferDirection;
    }

    public void setBufferDirection(int bufferDirection) {
        this.bufferDirection = bufferDirection;
    }

    public int getGeoType() {
        return geoType;
    }

    public void setGeoType(int geoType) {
        this.geoType = geoType;
    }

    public List<GeoPoint> getGeoPoints() {
        return geoPoints;
    }

    public void setGeoPoints(List<GeoPoint> geoPoints) {
        this.geoPoints = geoPoints;
    }

    public void createGeoByPoint() {
        if (this.geoPoints == null || this.geoPoints.size() == 0) {
            geometry = null;
            return;
        }
        // The temporary plane system is the 3-degree zone holding the first point's X. The forward
        // and reverse transformers are built once, so every input point and every result ring
        // passes through that same zone.
        CoordinateSystem csTemp = CoordinateSystem.getPlaneCoordinaSystem(this.geoPoints.get(0).getCoordinateSystem(), this.geoPoints.get(0).getX(), ZoneType.ZoneType3, true);
        GeoTransformer transTemp = CoordinateSystem.getTransformer(this.geoPoints.get(0).getCoordinateSystem(), csTemp);
        GeoTransformer recTemp = CoordinateSystem.getTransformer(csTemp, this.geoPoints.get(0).getCoordinateSystem());


        GeometryFactory geoFac = new GeometryFactory();

        Geometry geometry = null;
        switch (this.geoType) {
            case 1:
                Coordinate[] coordinates = new Coordinate[this.geoPoints.size()];
                for (int i = 0; i < this.geoPoints.size(); i++) {
                    double[] pointTemp = new double[]{this.geoPoints.get(i).getX(), this.geoPoints.get(i).getY()};
                    // Geographic input is projected so the buffer distance applies in plane units,
                    // and projected input is used as it is. The check uses the first point's
                    // system for all points.
                    if (!this.geoPoints.get(0).getCoordinateSystem().isProjectCoordinateSystem()) {
                        transTemp.transform(pointTemp);
                    }
                    coordinates[i] = new Coordinate(pointTemp[0], pointTemp[1]);
                }
                geometry = geoFac.createLineString(coordinates);
                break;
            case 0:
                // A point buffer reads only the first point; any further points in the list are
                // ignored.
                double[] pointTemp = new double[]{this.geoPoints.get(0).getX(), this.geoPoints.get(0).getY()};
                if (!this.geoPoints.get(0).getCoordinateSystem().isProjectCoordinateSystem()) {
                    transTemp.transform(pointTemp);
                }
                geometry = geoFac.createPoint(new Coordinate(pointTemp[0], pointTemp[1]));
                break;
        }
        // Reached when geoType is neither 0 nor 1, which leaves no buffer to draw.
        if (geometry == null) {
            this.geometry = null;
            return;
        }
        double buffSize = this.bufferSize;

        BufferParameters bp = new BufferParameters();
        if (geoType == 0) {
            bp.setEndCapStyle(this.bufferType);
        } else if (geoType == 1) {
            // Lines always get flat ends and mitred corners, whatever bufferType holds, so the
            // buffer stops square at both ends of the line.
            bp.setEndCapStyle(BufferParameters.CAP_FLAT);

            bp.setJoinStyle(BufferParameters.JOIN_MITRE);
        }
        if (geoType == 1) {
            // JTS places a single-sided buffer on the left of the line for a positive distance and
            // on the right for a negative one. With bufferSize 5, case 1 buffers 5 units on the
            // right, case 2 buffers 5 units on the left, and 0 or any other value buffers 5 units
            // on both sides.
            switch (this.bufferDirection) {
                case 0:

                    break;
                case 1: {
                    bp.setSingleSided(true);
                    buffSize = -buffSize;
                }

                break;
                case 2:
                    bp.setSingleSided(true);
                    break;
            }
        }
        BufferOp bo = new BufferOp(geometry, bp);
        Geometry gGeometry = bo.getResultGeometry(buffSize);
        // Each part of the result adds its exterior ring and then its holes as separate rings.
        mzPolygon gcPolygon = new mzPolygon();
        for (int n = 0; n < gGeometry.getNumGeometries(); n++) {
            Polygon part = (Polygon) gGeometry.getGeometryN(n);
            // Ring index r = 0 is the exterior and r = k is interior ring k - 1, so a part with
            // two holes yields three rings.
            for (int r = 0; r <= part.getNumInteriorRing(); r++) {
                Coordinate[] coors = (r == 0 ? part.getExteriorRing() : part.getInteriorRingN(r - 1)).getCoordinates();
                mzRing exRing = new mzRing();
                for (int i = 0; i < coors.length; i++) {
                    double[] point = new double[]{coors[i].x, coors[i].y};
                    // Ring points go back through the reverse transformer, so the stored polygon
                    // is again in the input points' system and matches the SRID set below.
                    if (!this.geoPoints.get(0).getCoordinateSystem().isProjectCoordinateSystem()) {
                        recTemp.transform(point);
                    }
                    exRing.AddPoint(point[0], point[1]);
                }
                exRing.setSrid(this.geoPoints.get(0).getCoordinateSystem().getSrid());
                gcPolygon.AddRing(exRing);
            }
        }
        gcPolygon.setSrid(this.geoPoints.get(0).getCoordinateSystem().getSrid());
        // Bounds are recomputed only after all parts and rings are added, so the extent covers all
        // of them.
        gcPolygon.ReCalBound();
        this.geometry = new GeoPolygon(this.geoPoints.get(0).getCoordinateSystem(), gcPolygon);
    }

    /**
     * Returns the current buffer's exterior ring as GeoPoints in the geometry's coordinate system.
     * It expects geometry to be a GeoPolygon, which holds after createGeoByPoint has built one,
     * and it returns an empty list when the polygon has no exterior ring.
     */
    public List<GeoPoint> getCreateGeoPoint() {
        List<GeoPoint> geoPoints = new ArrayList<>();
        GeoPolygon polygon = ((GeoPolygon) geometry);
        mzRing ring = polygon.GetExteriorRing();
        if (ring == null) return geoPoints;
        for (int i = 0; i < ring.getPointCount(); i++) {
            mzPoint point = ring.GetPoint(i);
            geoPoints.add(new GeoPoint(geometry.getCoordinateSystem(), point));
        }
        return geoPoints;
    }

}
