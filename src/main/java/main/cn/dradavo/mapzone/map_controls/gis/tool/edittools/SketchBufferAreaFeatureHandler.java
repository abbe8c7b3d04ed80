/*
 * Builds a buffer zone around one existing row's geometry and adds it to a feature layer as new
 * rows once the sketch finishes; the sketched points are not read. createBufferAreaDataRow
 * projects the first part of the geometry to a plane system, buffers it with JTS and converts the
 * result back. afterSketchFinished then clips that polygon by features of the same layer and of
 * the layers listed as topology targets. It splits the result into simple pieces and adds each
 * piece through a BufferAreaOperation in an OperationGroup handed to the undo/redo manager. The
 * other sketch hooks return fixed values.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.edittools;

import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;
import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.BufferAreaOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateList;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.buffer.BufferOp;
import org.locationtech.jts.operation.buffer.BufferParameters;

public class SketchBufferAreaFeatureHandler implements ISketchHandler {

    /**
     * Created anew by each afterSketchFinished call, and holds the single add operation passed to
     * the undo/redo manager.
     */
    private OperationGroup operationGroup;
    /**
     * Public, and returned as is by getSketchGeometryType.
     */
    public SketchGeometryType sketchGeometryType;
    private MapControl mapControl;
    private FeatureLayer featureLayer;
    private IGeometry geometry;
    private DataRow dataRow;
    /**
     * Buffer distance in the units of the coordinates handed to JTS: the plane system's for
     * geographic input, the source system's otherwise.
     */
    private double bufferSize;
    /**
     * Passed to JTS as the end cap style for polygons and points (BufferParameters.CAP_ROUND,
     * CAP_FLAT or CAP_SQUARE); lines ignore it and always get flat caps.
     */
    private int type = 0;

    /**
     * The row's geometry is taken here, but createBufferAreaDataRow reads it from the row again
     * when it runs.
     */
    public SketchBufferAreaFeatureHandler(MapControl mapControl, DataRow dataRow, FeatureLayer featureLayer,
            double bufferSize, int type) {
        this.mapControl = mapControl;
        this.featureLayer = featureLayer;
        this.geometry = (IGeometry) dataRow.getGeometry();
        this.dataRow = dataRow;
        this.bufferSize = bufferSize;
        this.type = type;
    }

    @Override
    public int afterSketchFinished(List<GeoPoint> geoPoints) {

        operationGroup = new OperationGroup();
        DataRow dataRow = createBufferAreaDataRow();
        if (dataRow != null) {
            IGeometry tmpGeo = (IGeometry) dataRow.getGeometry();
            // Features of this layer are cut out of the buffer only when topology checking is not
            // disabled for its table.
            if (!SketchPretreatment.isTopologyDisable(featureLayer.getTable())) {
                tmpGeo = PolygonTopoDifferenceByEnv(tmpGeo);
            }

            // Then, for each table named as a topology target, the buffer is cut by that table's
            // layer; names with no layer on the map are skipped.
            List<String> toplist = SketchPretreatment.getTopologyToOtL(featureLayer.getTable());
            for (String str : toplist) {
                FeatureLayer otherlayer = mapControl.getGeoMap().getFeatureLayerByTableName(str);
                if (otherlayer != null) {
                    tmpGeo = SketchPretreatment.PolygonTopoDifferenceByEnv(tmpGeo, otherlayer);
                }
            }
            List<IGeometry> list = new ArrayList<IGeometry>();
            ArrayList<DataRow> addDataRows = new ArrayList<>();
            // A null geometry after clipping ends the call with a topology error, and no rows are
            // added.
            if (tmpGeo != null) {
                // simplify splits the clipped result into pieces, and each piece becomes its own
                // row holding only its geometry.
                list.addAll(SpatialAnylize.simplify(tmpGeo));
                for (int i = 0; i < list.size(); i++) {
                    IGeometry geometry = list.get(i);
                    DataRow dataRow1 = new DataRow(featureLayer.getTable().getTableName());
                    dataRow1.setGeometry(geometry);
                    addDataRows.add(dataRow1);
                }
            } else {
                return SketchResultType.SketchTOPOLOGYError.getValue();
            }

            BufferAreaOperation addBufferAreaOperation = new BufferAreaOperation(addDataRows, operationGroup,
                    featureLayer, mapControl);
            // Both business checks must pass; if either fails, the error code is returned before
            // the operation reaches the undo/redo manager.
            if (!addBufferAreaOperation.beforeEditOperation(featureLayer.getTable(), addDataRows)) {
                return SketchResultType.SketchBusinessCheckError.getValue();
            }
            if (!addBufferAreaOperation.beforeEditOperation2(featureLayer.getTable(), addDataRows)) {
                return SketchResultType.SketchBusinessCheckError.getValue();
            }
            operationGroup.addOperation(addBufferAreaOperation);
            mapControl.getGeoMap().getUndoRedoManager().doOperation(operationGroup);

            return SketchResultType.SketchSuccessfull.getValue();

        }

        else {
            return SketchResultType.SketchUnKnownError.getValue();
        }

    }

    /**
     * Cuts out of srcPolygon every feature of this layer returned by a query on srcPolygon's
     * envelope, skipping features without a geometry. When the cursor is null or yields no
     * geometries, the input comes back unchanged.
     */
    private IGeometry PolygonTopoDifferenceByEnv(IGeometry srcPolygon) {

        Envelope envelope = srcPolygon.getEnvelope();
        QueryFilter filter = new QueryFilter("", "", envelope, -1);
        IFeatureCursor cursor = featureLayer.getFeatureClass().rendererQuery(filter, null);
        if (cursor != null) {

            IFeature feature = cursor.getNext();
            List<IGeometry> userdpoly = new ArrayList<IGeometry>();
            List<IGeometry> dst = new ArrayList<IGeometry>();
            userdpoly.add(srcPolygon);
            while (feature != null) {
                IGeometry geometry = feature.getGeometry();
                if (geometry == null) {
                    feature = cursor.getNext();
                    continue;
                }
                dst.add(geometry);
                feature = cursor.getNext();
            }
            cursor.close();
            if (dst.size() > 0) {
                // All collected geometries are subtracted in one PolygonTopoDifference call, with
                // the source as the only input polygon.
                srcPolygon = SpatialAnylize.PolygonTopoDifference(userdpoly, dst);
            }
        }
        return srcPolygon;
    }

    /**
     * Only the first part is buffered: the first polygon's exterior ring (holes are ignored), the
     * first line, or the first point. The buffer is computed in a plane coordinate system and
     * converted back. The result is always a GeoPolygon in the layer's coordinate system, holding
     * one ring for each ring of each part of the buffer.
     */
    public DataRow createBufferAreaDataRow() {

        IGeometry geometry = (IGeometry) dataRow.getGeometry();
        Geometry jtsGeometry = null;
        GeometryFactory geometryFactory = new GeometryFactory();
        GeoTransformer backtransformer = null;
        // Each branch builds a JTS geometry from the first part, in plane coordinates, and sets
        // backtransformer for the way back.
        if (geometry instanceof GeoMultiPolygon || geometry instanceof GeoPolygon) {
            mzRing mzRing;
            if (geometry instanceof GeoMultiPolygon) {
                GeoMultiPolygon polygon = (GeoMultiPolygon) geometry;
                mzRing = polygon.getPolygon(0).GetExteriorRing();
            } else {
                GeoPolygon polygon = (GeoPolygon) geometry;
                mzRing = polygon.GetExteriorRing();
            }

            // The plane system is picked from the source system and the x of the ring's first
            // point, with ZoneType3.
            CoordinateSystem coordinateSystem = CoordinateSystem.getPlaneCoordinaSystem(geometry.getCoordinateSystem(),
                    mzRing.GetPoint(0).getX(), ZoneType.ZoneType3, true);
            GeoTransformer transformer = CoordinateSystem.getTransformer(geometry.getCoordinateSystem(),
                    coordinateSystem);
            backtransformer = CoordinateSystem.getTransformer(coordinateSystem, geometry.getCoordinateSystem());

            Coordinate[] Coordinates = new Coordinate[mzRing.getPointCount()];
            for (int i = 0; i < mzRing.getPointCount(); i++) {
                mzPoint point = mzRing.GetPoint(i);
                double[] point1 = new double[] { point.getX(), point.getY() };
                // Only geographic coordinates are projected; coordinates of a projected source
                // pass through unchanged, although the transformers are still built.
                if (!geometry.getCoordinateSystem().isProjectCoordinateSystem()) {
                    transformer.transform(point1);
                }
                Coordinate Coordinate = new Coordinate(point1[0], point1[1]);
                Coordinates[i] = Coordinate;
            }

            // JTS createPolygon rejects a ring that is not closed; the ring's points may leave its
            // closing point implicit (as a drawn polygon's do).
            CoordinateList closed = new CoordinateList(Coordinates);
            closed.closeRing();
            jtsGeometry = geometryFactory.createPolygon(closed.toCoordinateArray());

        } else if (geometry instanceof GeoLine || geometry instanceof GeoMultiLine) {

            GeoLine line;
            if (geometry instanceof GeoMultiLine) {
                GeoMultiLine lines = (GeoMultiLine) geometry;
                line = lines.getGeoLine(0);
            } else {
                line = (GeoLine) geometry;
            }

            // As for polygons, the plane system follows the first point of the first line.
            CoordinateSystem coordinateSystem = CoordinateSystem.getPlaneCoordinaSystem(geometry.getCoordinateSystem(),
                    line.getPoint(0).getX(), ZoneType.ZoneType3, true);
            GeoTransformer transformer = CoordinateSystem.getTransformer(geometry.getCoordinateSystem(),
                    coordinateSystem);
            backtransformer = CoordinateSystem.getTransformer(coordinateSystem, geometry.getCoordinateSystem());

            Coordinate[] Coordinates = new Coordinate[line.getPointCount()];
            for (int i = 0; i < line.getPointCount(); i++) {
                double[] point = new double[] { line.getPoint(i).getX(), line.getPoint(i).getY() };
                if (!geometry.getCoordinateSystem().isProjectCoordinateSystem()) {
                    transformer.transform(point);
                }
                Coordinate Coordinate = new Coordinate(point[0], point[1]);
                Coordinates[i] = Coordinate;
            }

            // JTS needs zero or at least two points for a line string, so a line of a single point
            // is rejected here.
            jtsGeometry = geometryFactory.createLineString(Coordinates);

        } else if (geometry instanceof GeoPoint || geometry instanceof GeoMultiPoint) {

            GeoPoint point;
            if (geometry instanceof GeoMultiPoint) {
                GeoMultiPoint multiPoint = (GeoMultiPoint) geometry;
                point = multiPoint.getGeoPoint(0);
            } else {
                point = (GeoPoint) geometry;
            }

            CoordinateSystem coordinateSystem = CoordinateSystem.getPlaneCoordinaSystem(geometry.getCoordinateSystem(),
                    point.getX(), ZoneType.ZoneType3, true);
            GeoTransformer transformer = CoordinateSystem.getTransformer(geometry.getCoordinateSystem(),
                    coordinateSystem);
            backtransformer = CoordinateSystem.getTransformer(coordinateSystem, geometry.getCoordinateSystem());
            double[] point1 = new double[] { point.getX(), point.getY() };
            if (!geometry.getCoordinateSystem().isProjectCoordinateSystem()) {
                transformer.transform(point1);
            }
            Coordinate Coordinate = new Coordinate(point1[0], point1[1]);

            jtsGeometry = geometryFactory.createPoint(Coordinate);
        }

        // A positive width grows the shape, while a negative width shrinks a polygon and gives an
        // empty result for lines and points.
        double width = bufferSize;
        BufferParameters bufferParameters = new BufferParameters();
        // Lines get flat caps, so the zone stops at the line's end points, and mitre joins, so
        // corners stay sharp up to the JTS mitre limit instead of being rounded.
        if (geometry instanceof GeoLine || geometry instanceof GeoMultiLine) {
            bufferParameters.setEndCapStyle(BufferParameters.CAP_FLAT);
            bufferParameters.setJoinStyle(BufferParameters.JOIN_MITRE);
        } else {
            bufferParameters.setEndCapStyle(type);
        }

        // A buffer result is a Polygon or a MultiPolygon, which is why each part is cast to
        // Polygon below.
        Geometry Geobear = new BufferOp(jtsGeometry, bufferParameters).getResultGeometry(width);
        // Each ring of each polygon part (exterior first, then its holes) becomes its own ring
        // below.
        mzPolygon polygon2 = new mzPolygon();

        // 缓冲结果转回原坐标系
        for (int n = 0; n < Geobear.getNumGeometries(); n++) {
            Polygon part = (Polygon) Geobear.getGeometryN(n);
            // r runs one past the hole count: for a part with two holes, r = 0 takes the exterior
            // ring, and r = 1 and 2 take holes 0 and 1.
            for (int r = 0; r <= part.getNumInteriorRing(); r++) {
                Coordinate[] Coordinates = (r == 0 ? part.getExteriorRing() : part.getInteriorRingN(r - 1))
                        .getCoordinates();
                mzRing ring = new mzRing();
                for (int i = 0; i < Coordinates.length; i++) {
                    // Reverses the forward projection under the same check, so a projected source
                    // keeps the JTS coordinates as they are.
                    double[] point1 = new double[] { Coordinates[i].x, Coordinates[i].y };
                    if (!geometry.getCoordinateSystem().isProjectCoordinateSystem()) {
                        backtransformer.transform(point1);
                    }
                    ring.AddPoint(point1[0], point1[1]);

                }
                ring.setSrid(featureLayer.getCoordinateSystem().getSrid());
                polygon2.AddRing(ring);
            }
        }
        polygon2.setSrid(featureLayer.getCoordinateSystem().getSrid());
        // Called after the rings are added, so the bounds cover all of their points.
        polygon2.ReCalBound();

        // The new row belongs to the layer's table and carries only the buffer polygon; the source
        // row's attributes are not copied.
        DataRow addDataRow = new DataRow(featureLayer.getTable().getTableName());
        addDataRow.setGeometry(new GeoPolygon(featureLayer.getCoordinateSystem(), polygon2));
        return addDataRow;
    }

    @Override
    public void drawSketchDecorator(List<GeoPoint> points) {
    }

    @Override
    public SketchGeometryType getSketchGeometryType() {
        return sketchGeometryType;
    }

    @Override
    public Object getSketchTarget() {
        return null;
    }

    @Override
    public boolean beforeSketchUndo(List<GeoPoint> points) {
        return false;
    }

    @Override
    public boolean afterSketchUndo(List<GeoPoint> points) {
        return false;
    }

    @Override
    public boolean beforeSketchRedo(List<GeoPoint> points) {
        return false;
    }

    @Override
    public boolean afterSketchRedo(List<GeoPoint> points) {
        return false;
    }

    @Override
    public boolean beforeSketchCancel(List<GeoPoint> points) {
        return false;
    }

    @Override
    public boolean afterSketchCanceled(List<GeoPoint> points) {
        return false;
    }

    /**
     * The only before-hook here that returns true; all the other boolean hooks return false.
     */
    @Override
    public boolean beforeSketchFinish(List<GeoPoint> points) {
        return true;
    }

    @Override
    public boolean beforeSketchReverse(List<GeoPoint> points) {
        return false;
    }

    @Override
    public boolean afterSketchReverse(List<GeoPoint> points) {
        return false;
    }

    @Override
    public Object getSketchResultExtraInfo() {
        return null;
    }

    @Override
    public boolean beforePointCollect(List<GeoPoint> points, GeoPoint newMaxDistributePoint) {
        return false;
    }

    @Override
    public void afterPointCollected(List<GeoPoint> points, GeoPoint newMaxDistributePoint) {

    }

    @Override
    public MeasureType getMeasureType() {
        // No measure type is supplied, nor a sketch target or extra result info.
        return null;
    }

}
