/*
 * Turns a line or polygon geometry into groups of vertex nodes for editing and draws them with a
 * NodeSymbol. initNodePoints fills geoPoints with one group per line, or one group per ring (the
 * exterior ring first, then the inner rings). Each node records a group number and its position in
 * that group. draw passes the groups to drawPolyline or drawPolygon depending on geometry type.
 * hitNodePoint finds a node inside an envelope, and setSelectedPoint/setUnSelectedPoint flip a
 * node's selection flag by position. The constructor registers the layer as a map event listener,
 * but every gesture callback shown only returns false.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoNodePoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.NodeSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class NodeOverlayLayer extends VectorLayer implements IMapEventListener {

    private final int UNPRESSBEYOND = 5;
    private final int LANGPRESS_CHECKTIME = 200;
    private double MAX_BEYONG_DISTANCE;
    /**
     * The default of 30 is overwritten in the constructor with 1 mm converted through
     * SymbolUtils.applyDimension.
     */
    private int LANGPRESS_CHECKDISTANCE = 30;
    private IGeometry geometry;
    private MapControl mapControl;
    /**
     * For a multipolygon the groups run polygon by polygon: polygon 0's exterior ring, then its
     * inner rings, then polygon 1's exterior ring, and so on.
     */
    private List<List<GeoNodePoint>> geoPoints;
    private NodeSymbol nodeSymbol;
    private GeoNodePoint touchPoint;
    private double MIN_VERTEX_DISTANCE_INPIXEL;
    private long lastMoveTime;
    private long moveDistan;
    private int eventCode;

    public NodeOverlayLayer(MapControl mapControl, boolean EditEnable) {
        super();
        // The node size is 0.5 mm converted by SymbolUtils; the second colour is a yellow with
        // alpha 96 of 255, so it is partly transparent.
        nodeSymbol = new NodeSymbol(SymbolUtils.applyDimension(SymbolUtils.COMPLEX_UNIT_MM, 0.5f), Color.RED,
                Color.argb(96, 255, 255, 0));
        this.mapControl = mapControl;
        LANGPRESS_CHECKDISTANCE = (int) SymbolUtils.applyDimension(SymbolUtils.COMPLEX_UNIT_MM, 1f);
        setEditable(EditEnable);

        // From construction on, the map control holds this layer as a listener.
        mapControl.addMapEventListener(this);
    }

    /**
     * Scans groups and nodes in list order and returns the first node whose coordinates the
     * envelope contains, so with overlapping nodes the earlier group wins. It returns null when
     * nothing is inside, and it compares raw coordinates with no transform.
     */
    private GeoNodePoint hitNodePoint(Envelope envelope) {
        for (List<GeoNodePoint> nodeGroupPoints : geoPoints) {
            for (GeoNodePoint nodePoint : nodeGroupPoints) {
                if (envelope.contain(nodePoint.getX(), nodePoint.getY())) {
                    return nodePoint;
                }
            }
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas, MapViewTransform transform, ICancel iCancel) {
        // Any other geometry type, such as a point, draws nothing.
        switch (geometry.getGeometryType()) {
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                nodeSymbol.drawPolyline(geoPoints, canvas, transform);
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                nodeSymbol.drawPolygon(geoPoints, canvas, transform);
                break;

            default:
                break;
        }
    }

    /**
     * The coordinate system and extent come straight from the wrapped geometry.
     */
    @Override
    public CoordinateSystem getCoordinateSystem() {
        return geometry.getCoordinateSystem();
    }

    @Override
    public Envelope getEnvelope() {
        return geometry.getEnvelope();
    }

    @Override
    public boolean getProjectable() {
        return false;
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
    public List<MapSelectedObject> mapSelect(Envelope region,
                                             SelectMode selectMode) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope region) {
        return null;
    }

    /**
     * Like the other gesture callbacks below, this does nothing and returns false.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapControl mapControl) {
        return false;
    }

    /**
     * Returns true only when the flag actually changes; a node that is already selected gives
     * false. Both indices must be in range, or get throws.
     */
    public boolean setSelectedPoint(int groupIndex, int nodeIndex) {
        GeoNodePoint point = geoPoints.get(groupIndex).get(nodeIndex);
        if (!point.isSelected()) {
            point.setSelected(true);
            return true;
        }
        return false;
    }

    /**
     * Mirror of setSelectedPoint: returns true only when a selected node is cleared.
     */
    public boolean setUnSelectedPoint(int groupIndex, int nodeIndex) {
        GeoNodePoint point = geoPoints.get(groupIndex).get(nodeIndex);
        if (point.isSelected()) {
            point.setSelected(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event, MapControl mapControl) {
        return false;
    }


    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distX,
                            float distY, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e, MapControl mapControl) {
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

    /**
     * Leaves geoPoints untouched when there is no geometry; otherwise it rebuilds the list from
     * scratch. A type outside the four cases gives an empty list.
     */
    private void initNodePoints() {
        if (geometry == null)
            return;
        this.geoPoints = new ArrayList<List<GeoNodePoint>>();
        switch (geometry.getGeometryType()) {
            case GeometryTypePolyline: {
                // A single line forms one group; every node gets group 0 and its vertex index.
                GeoLine line = (GeoLine) geometry;
                int pointcount = line.getPointCount();
                List<GeoNodePoint> nodePoints = new ArrayList<GeoNodePoint>();
                for (int i = 0; i < pointcount; i++) {
                    GeoNodePoint point = new GeoNodePoint(line.getPoint(i),
                            0, i);
                    nodePoints.add(point);
                }
                this.geoPoints.add(nodePoints);
            }
            break;
            case GeometryTypeMultiPolyline: {
                GeoMultiLine multiLine = (GeoMultiLine) geometry;
                int linecount = multiLine.getGeoLineCount();
                for (int i = 0; i < linecount; i++) {
                    GeoLine line = multiLine.getGeoLine(i);// 当前line
                    int pointcount = line.getPointCount();// 当前line 的点数
                    List<GeoNodePoint> nodePoints = new ArrayList<GeoNodePoint>();
                    for (int j = 0; j < pointcount; j++) {
                        GeoNodePoint point = new GeoNodePoint(line.getPoint(j),
                                i, j);
                        nodePoints.add(point);
                    }
                    this.geoPoints.add(nodePoints);
                }
            }
            break;
            case GeometryTypePolygon: {
                // Polygons are read through their internal mz objects, whose rings expose raw
                // coordinate arrays.
                mzPolygon polygon = (mzPolygon) ((GeoPolygon) geometry)
                        .getInternalObject();
                addNodePointsOfPolygon(polygon);
            }
            break;
            case GeometryTypeMultiPolygon: {
                mzMultiPolygon multiPolygon = (mzMultiPolygon) ((GeoMultiPolygon) geometry)
                        .getInternalObject();
                int polygoncount = multiPolygon.getPolygonCount();
                // Ring numbering restarts at 0 for each polygon, so the stored group numbers
                // repeat. For example, two polygons that each have one inner ring yield four
                // groups in geoPoints, with stored group numbers 0, 1, 0, 1.
                for (int i = 0; i < polygoncount; i++) {
                    mzPolygon polygon = multiPolygon.GetPolygon(i);
                    addNodePointsOfPolygon(polygon);
                }
            }
            break;
            default:
                break;
        }
    }

    private void addNodePointsOfPolygon(mzPolygon polygon) {
        int polygonGroupIndex = 0;// 环的序号，外环为0
        // The ring count includes the exterior ring: a polygon with 3 rings has 2 inner rings,
        // numbered 1 and 2 below.
        int innerRingCount = polygon.getRingCount() - 1;// 内环的个数
        mzRing exteriorRing = polygon.GetExteriorRing() ;// 外环
        // One coordinate system, built from the polygon's SRID, is shared by every ring of this
        // polygon.
        CoordinateSystem coordinateSystem = CoordinateSystem.create(polygon.getSrid());
        geoPoints.add(getNodePointsOfRing(coordinateSystem, exteriorRing,
                0));
        for (int i = 0; i < innerRingCount; i++) {// 轮询所有内环
            mzRing ring = polygon.GetInnerRing(i);// 当前环
            // The pre-increment gives the first inner ring group 1, after the exterior's 0.
            geoPoints.add(getNodePointsOfRing(coordinateSystem,ring,
                    ++polygonGroupIndex));
        }
    }

    private List<GeoNodePoint> getNodePointsOfRing(CoordinateSystem coordinateSystem,
                                                   mzRing ring, int ringIndex) {// 设置每个点的组和index
        List<GeoNodePoint> pointsOfRing = new ArrayList<GeoNodePoint>();
        // The array holds flat x,y pairs. A closed ring stored as 10 doubles is 5 pairs, which
        // becomes 4 nodes.
        double[] arr = ring.GetPoints();
        int CountOfRing = arr.length / 2 - 1;// 计算环的点数(环的最后一个点也就是第一个点无需设置)
        for (int i = 0; i < CountOfRing; i++) {
            mzPoint mzPoint = new mzPoint(arr[i * 2], arr[i * 2 + 1]);
            // Each point is tagged with the same SRID as the coordinate system passed alongside
            // it.
            mzPoint.setSrid(coordinateSystem.getSrid());
            GeoNodePoint nodePoint = new GeoNodePoint(coordinateSystem, mzPoint, ringIndex,
                    i);
            pointsOfRing.add(nodePoint);
        }
        return pointsOfRing;
    }

    public boolean addNodePoint(GeoPoint point) {
        return true;
    }
}
