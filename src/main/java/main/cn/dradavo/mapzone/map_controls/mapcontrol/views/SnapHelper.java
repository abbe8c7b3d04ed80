/*
 * Decides where a sketch point snaps onto existing map features and draws a snap marker. snap runs
 * the map's snap query at the finger position and, in route mode, also at the previous point. When
 * both hit the same feature, that feature is fetched by id from its layer's table. The vertex
 * array of the snapped line, part or ring is then walked to return the vertices between the two
 * hits. For lines the route runs one way along the part. For rings both directions are built, and
 * the shorter one that does not double back is chosen. Results are written into a list supplied by
 * the caller.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzMultiLineString;
import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPolygon;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SnapInfo;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;

public class SnapHelper {

    private MapControl mapControl;

    /**
     * Defaults to route snapping; SnapNone makes every test return false without querying the map.
     */
    private SnapType snapType = SnapType.SnapRoute;
    private Paint mPaint = null;

    SnapInfo snapInfo = null;

    public SnapHelper(MapControl mapControl) {
        this.mapControl = mapControl;
        // The paint is set up once as a green, anti-aliased 6 px stroke, so draw outlines an
        // unfilled square.
        mPaint = new Paint();
        mPaint.setAntiAlias(true); // 设置画笔的锯齿效果
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(6f);
        mPaint.setStyle(Paint.Style.STROKE);
    }


    public enum SnapType {
        SnapNone(1),
        SnapVertex(2),
        SnapRoute(3);


        /**
         * Numeric code, 1 to 3, set by the constructor; valueOf(int) maps codes back to constants.
         */
        int value = 0;

        SnapType(int value) {
            this.value = value;
        }


        /**
         * Any code other than 2 or 3 yields SnapNone, including 0 and negatives; e.g. valueOf(7)
         * returns SnapNone. This overloads the built-in valueOf(String) rather than replacing it.
         */
        public static SnapType valueOf(int value) {
            SnapType snapType = SnapNone;

            switch (value) {
                case 1:
                    snapType = SnapNone;
                    break;
                case 2:
                    snapType = SnapVertex;
                    break;
                case 3:
                    snapType = SnapRoute;
            }
            return snapType;
        }
    }

    public SnapType getSnapType() {
        return snapType;
    }

    public void setSnapType(SnapType snapType) {
        this.snapType = snapType;
    }

    /**
     * 根据当前位置判断是否有捕捉点(使用list)
     * @param point
     * @param snapLst
     */
    public boolean snapTest(PointF point, List<SnapInfo> snapLst) {
        // Callers in this class always pass a new empty list, so the size check reflects only this
        // query.
        if (snapType == SnapType.SnapNone) {
            return false;
        }
        mapControl.getGeoMap().snap(point, snapLst);
        return snapLst.size() > 0;
    }

    /**
     * 根据当前位置判断是否有足够精度的捕捉点(确保捕捉到的拐点还能捕捉到具体线对象)
     * @param geoPoint
     * @param snapLst
     */
    private boolean accurateSnapTest(GeoPoint geoPoint, List<SnapInfo> snapLst) {
        if (snapType == SnapType.SnapNone) {
            return false;
        }
        // Unlike snapTest, this takes a map point; snap uses it for the previously placed sketch
        // point.
        mapControl.getGeoMap().accurateSnap(geoPoint, snapLst);
        return snapLst.size() > 0;
    }

    /**
     * Fills geoPoints with the points to append for the finger at pGeo and returns whether a snap
     * happened. pointPre is the previous sketch point and may be null; cor is the sketch so far,
     * used to reject backtracking. A route is attempted only in route mode, when both points hit
     * the same target; otherwise the first finger hit alone is returned.
     */
    public boolean snap(GeoPoint pointPre, List<GeoPoint> cor, PointF pGeo, List<GeoPoint> geoPoints) {

        // Cleared first, so a false return always leaves an empty list.
        geoPoints.clear();
        if (snapType == SnapHelper.SnapType.SnapNone) {
            return false;
        }
        if (snapType == SnapHelper.SnapType.SnapVertex) {
            List<SnapInfo> snapLst = new ArrayList<>();
            if(snapTest(pGeo, snapLst)){
                geoPoints.add(snapLst.get(0).getSnapPoint());
                return true;
            }else{
                return false;
            }
        } else {
            List<SnapInfo> snapPre = new ArrayList<>(); // 前一级捕捉
            // A null pointPre short-circuits, so the first point of a sketch never routes.
            boolean isVertexPrevious = pointPre != null && accurateSnapTest(pointPre, snapPre);
            List<SnapInfo> snapLst = new ArrayList<>(); // 最新捕捉
            boolean isVertexMouse = snapTest(pGeo, snapLst);

            if (!isVertexPrevious) {
                if (isVertexMouse) {
                    geoPoints.add(snapLst.get(0).getSnapPoint());
                    return true;
                } else {
                    return false;
                }
            } else {
                if (!isVertexMouse) {
                    return false;
                }

                // Only the first pair of hits on the same target is tried, and the method returns
                // there whether or not findRoute succeeds. A failed route falls back to the first
                // finger hit, and geoPoints is still empty at that point.
                for (SnapInfo sPre_pt : snapPre) {
                    for (SnapInfo sMouse_pt : snapLst) {
                        if (sPre_pt.isSameTarget(sMouse_pt)) {

                            if (findRoute(cor, sPre_pt, sMouse_pt, geoPoints)) {
                                return true;
                            } else {
                                geoPoints.add(snapLst.get(0).getSnapPoint());

                                return true;
                            }
                        }
                    }
                }

                // With no shared target, the first finger hit is still returned and counts as a
                // snap.
                geoPoints.add(snapLst.get(0).getSnapPoint());
                return true;
            }
        }
    }

    /**
     * Routing proceeds only when both hits name the same layer instance and equal ids. The
     * feature's geometry is then fetched by querying the layer table with a condition made of the
     * auto-increment field name, an equals sign and the id. Non-feature layers or an empty result
     * give false.
     */
    public static boolean findRoute(List<GeoPoint> cor, SnapInfo sPre, SnapInfo sMouse, List<GeoPoint> geoPoints) {
        if (sPre.getLayer() != sMouse.getLayer() || !sPre.getId().equals(sMouse.getId())) {
            return false;
        }

        // 捕捉到同一个要素时
        IGeometry geometry = null;
        // 查询要素
        if (sPre.getLayer() instanceof FeatureLayer) {
            FeatureLayer featureLayer = (FeatureLayer) sPre.getLayer();
            Table table = featureLayer.getTable();
            RecordSet recordSet = featureLayer.getTable().Query(
                    "*",
                    table.getAutoIncrementField() + "=" + sPre.getId());
            if (recordSet.size() > 0) {
                geometry = (IGeometry) recordSet.get(0).getGeometry();
            }
        }
        if( geometry == null){
            return false;
        }

        // The wrapped native geometry supplies the type code and the raw vertex arrays.
        mzGeometry geometry_ = (mzGeometry) geometry.getInternalObject();
        return snapFindRoute(cor, sPre, sMouse, geometry_, geoPoints);
    }

    /**
     * Picks the vertex array to walk by type code: 3 the single path, 5 the part at sPre's part
     * index, 6 the exterior ring and then each inner ring, 7 the exterior ring of the polygon at
     * sPre's part index. Both snap points are first projected into the geometry's own system from
     * its SRID, so they compare directly with raw vertex coordinates. Other codes return false.
     */
    private static boolean snapFindRoute(List<GeoPoint> cor, SnapInfo sPre, SnapInfo sMouse, mzGeometry geometry, List<GeoPoint> geoPoints) {
        geoPoints.clear();

        int nGeometryType = geometry.getGeometryType();
        int snapPartIndex = sPre.getSnapPartIndex();
        int count_point;
        switch (nGeometryType) {
            case 3: { // 线
                mzPath path = (mzPath) (geometry);
                double[] data = path.GetPoints();
                if (data == null) {
                    return false;
                }

                CoordinateSystem cs = CoordinateSystem.create(geometry.getSrid());
                GeoPoint pre = new GeoPoint(cs, 0, 0);
                GeoPoint mouse = new GeoPoint(cs, 0, 0);
                CoordinateSystem.projectPoint(sPre.getSnapPoint(), pre);
                CoordinateSystem.projectPoint(sMouse.getSnapPoint(), mouse);


                return findRoute(nGeometryType, cs, data, cor, pre, mouse, geoPoints);
            }
            case 5: { // 多线
                mzMultiLineString geoLine = (mzMultiLineString) (geometry);
                int countPart = geoLine.getPathCount();
                // Only the previous hit's part index is used. An out-of-range index gives null and
                // so false, and a finger hit on another part fails the vertex search in findRoute.
                double[] pData = (snapPartIndex >= 0 && snapPartIndex < countPart) ? geoLine.GetPath(snapPartIndex).GetPoints() : null;
                if (pData == null) {
                    return false;
                }

                CoordinateSystem cs = CoordinateSystem.create(geometry.getSrid());
                GeoPoint pre = new GeoPoint(cs, 0, 0);
                GeoPoint mouse = new GeoPoint(cs, 0, 0);
                CoordinateSystem.projectPoint(sPre.getSnapPoint(), pre);
                CoordinateSystem.projectPoint(sMouse.getSnapPoint(), mouse);

                return findRoute(nGeometryType, cs, pData, cor, pre, mouse, geoPoints);
            }
            case 6: { // 面
                mzPolygon geoPolygon = (mzPolygon) geometry;
                double[] pData;
                pData = geoPolygon.GetExteriorRing().GetPoints();
                if (pData == null) {
                    return false;
                }

                CoordinateSystem cs = CoordinateSystem.create(geometry.getSrid());
                GeoPoint pre = new GeoPoint(cs, 0, 0);
                GeoPoint mouse = new GeoPoint(cs, 0, 0);
                CoordinateSystem.projectPoint(sPre.getSnapPoint(), pre);
                CoordinateSystem.projectPoint(sMouse.getSnapPoint(), mouse);

                if (findRoute(nGeometryType, cs, pData, cor, pre, mouse, geoPoints)) {
                    return true;
                }

                int count = geoPolygon.getInnerRingCount();

                for (int i = 0; i < count; i++) {
                    // Each inner ring starts from a cleared list; the first ring on which both
                    // points match vertices wins.
                    geoPoints.clear();
                    pData = geoPolygon.GetInnerRing(i).GetPoints();
                    if (pData == null) {
                        continue;
                    }
                    if (findRoute(nGeometryType, cs, pData, cor, pre, mouse, geoPoints)) {
                        return true;
                    }
                }
                // Reaches the final false when no ring held both points as vertices.
                break;
            }
            case 7: { // 多面
                mzMultiPolygon geoMultiPolygon = (mzMultiPolygon)geometry;
                count_point = geoMultiPolygon.getPolygonCount();
                mzPolygon geoPolygon =  (snapPartIndex >= 0 && snapPartIndex < count_point) ? geoMultiPolygon.GetPolygon(snapPartIndex) : null;
                double[] pData = geoPolygon != null ? geoPolygon.GetExteriorRing().GetPoints() : null;
                if (pData == null) {
                    return false;
                }

                CoordinateSystem cs = CoordinateSystem.create(geometry.getSrid());
                GeoPoint pre = new GeoPoint(cs, 0, 0);
                GeoPoint mouse = new GeoPoint(cs, 0, 0);
                CoordinateSystem.projectPoint(sPre.getSnapPoint(), pre);
                CoordinateSystem.projectPoint(sMouse.getSnapPoint(), mouse);

                return findRoute(nGeometryType, cs, pData, cor, pre, mouse, geoPoints);
            }
        }
        return false;
    }

    /**
     * pData holds x and y pairs one after another, so count is half its length; e.g. 8 doubles are
     * 4 vertices. Each point is matched to the first vertex that snapPointEqual accepts, and the
     * search stops once both are found. The method returns false unless both points are vertices.
     */
    private static boolean findRoute(int geoType, CoordinateSystem cs, double[] pData, List<GeoPoint> geoPath, GeoPoint mPre, GeoPoint mCur, List<GeoPoint> geoPoints) {

        int count = pData.length / 2;
        int pre = -1, mouse = -1;
        for (int i = 0; i < count; i++) {
            if (pre >= 0 && mouse >= 0) {
                break;
            }
            if (pre == -1) {
                if (SnapInfo.snapPointEqual(cs.isGeographicCoordinateSystem(), mPre.getX(), mPre.getY(), pData[2 * i], pData[2 * i + 1])) {
                    pre = i;
                }
            }
            if (mouse == -1) {
                if (SnapInfo.snapPointEqual(cs.isGeographicCoordinateSystem(), mCur.getX(), mCur.getY(), pData[2 * i], pData[2 * i + 1])) {
                    mouse = i;
                }
            }
        }

        if (pre == -1 || mouse == -1) {
            return false;
        }

        // On a line, both hits at one vertex leave nothing to route.
        if ((geoType == 3 || geoType == 5) && pre == mouse) {
            return false;
        }


        boolean reverse;
        // The slice always runs from the lower index to the higher. reverse records that the
        // previous point had the higher index, so the slice is flipped to run from previous point
        // to finger. E.g. pre 5 and mouse 2 give i0 2, i1 5, reverse true and vertices 5,4,3,2.
        int i0 = Math.min(pre, mouse);
        int i1 = Math.max(pre, mouse);
        reverse = (i0 != pre);

        if( (geoType == 3 || geoType == 5) && pre == mouse){
            if( i0 > 0){
                i1 = i0 -1;
            }else if(i0 == 0){
                i1 = count - 1;
            }
        }

        List<GeoPoint> path1 = new ArrayList<>();

        for (int i = i0; i <= i1; i++) {
            path1.add(new GeoPoint(cs, pData[2 * i], pData[2 * i + 1]));
        }

        if (reverse) {
            Collections.reverse(path1);
        }

        // For lines the first vertex is the previous point, already in the sketch, so it is
        // dropped; e.g. 5,4,3,2 adds 4,3,2.
        if (geoType == 3 || geoType == 5) {
            if (path1.size() > 0) {
                path1.remove(0);
            }
            boolean share = false;
            // The second-to-last sketch point is projected into cs and compared with the first new
            // vertex. If they match, the route would retrace the last segment and is refused.
            if (geoPath.size() >= 2) {
                GeoPoint prePre = geoPath.get(geoPath.size() - 2);
                GeoPoint gcs = new GeoPoint(cs, 0, 0);
                CoordinateSystem.projectPoint(prePre, gcs);

                if (SnapInfo.snapPointEqual(cs.isGeographicCoordinateSystem(), gcs.getX(), gcs.getY(), path1.get(0).getX(), path1.get(0).getY())) {
                    share = true;
                }
            }
            if (share) {
                return false; // 线段是回头线
            }

            geoPoints.addAll(path1);
            return true;
        }

        // For rings, path2 goes the other way round: from i1 to the last vertex, then from index 1
        // up to i0. Index 0 is skipped, which fits rings stored with the first vertex repeated at
        // the end. E.g. with 5 stored vertices, i0 1 and i1 3, path1 is 1,2,3 and path2 is 3,4,1.
        List<GeoPoint> path2 = new ArrayList<>();
        for (int i = i1; i < count; i++) {
            path2.add(new GeoPoint(cs, pData[2 * i], pData[2 * i + 1]));
        }
        for (int i = 1; i <= i0; i++) {
            path2.add(new GeoPoint(cs, pData[2 * i], pData[2 * i + 1]));
        }
        // Lengths are taken before trimming, so both include the segment leaving the start vertex.
        double length1 = calcLength(path1);
        double length2 = calcLength(path2);

        // path2 runs from i1 to i0, so it is flipped when the previous point sits at i0. After
        // this both lists start at the previous point; e.g. with pre 1, path1 is 1,2,3 and path2
        // is 1,4,3.
        if (!reverse) {
            Collections.reverse(path2);
        }
        // The shared start vertex is dropped from both lists, leaving only the points to add.
        if (path1.size() > 0) {
            path1.remove(0);
        }
        if (path2.size() > 0) {
            path2.remove(0);
        }
        if (path1.size() == 0 && path2.size() == 0) {
            return false;
        }

        // Each direction that would retrace the last sketch segment is discarded on its own. If
        // only one survives, it is used whatever its length.
        if (path1.size() > 0) {
            boolean share = false;
            if (geoPath.size() >= 2) {
                GeoPoint prePre = geoPath.get(geoPath.size() - 2);
                GeoPoint gcs = new GeoPoint(cs, 0, 0);
                CoordinateSystem.projectPoint(prePre, gcs);
                if (SnapInfo.snapPointEqual(cs.isGeographicCoordinateSystem(), gcs.getX(), gcs.getY(), path1.get(0).getX(), path1.get(0).getY())) {
                    share = true;
                }
            }
            if (share) {
                path1.clear();
            }
        }

        if (path2.size() > 0) {
            boolean share = false;
            if (geoPath.size() >= 2) {
                GeoPoint prePre = geoPath.get(geoPath.size() - 2);
                GeoPoint gcs = new GeoPoint(cs, 0, 0);
                CoordinateSystem.projectPoint(prePre, gcs);
                if (SnapInfo.snapPointEqual(cs.isGeographicCoordinateSystem(), gcs.getX(), gcs.getY(), path2.get(0).getX(), path2.get(0).getY())) {
                    share = true;
                }
            }
            if (share) {
                path2.clear();
            }
        }

        if (path1.size() == 0 && path2.size() > 0) {
            geoPoints.addAll(path2);
            return true;
        }
        if (path2.size() == 0 && path1.size() > 0) {
            geoPoints.addAll(path1);
            return true;
        }

        // The shorter total length wins; ties go to path2.
        geoPoints.addAll((length1 < length2) ? path1 : path2);
        return true;
    }

    /**
     * 计算折线各段长度之和
     */
    private static double calcLength(List<GeoPoint> geoPoints) {
        // Sums true segment lengths. For example, segments of 3 and 4 give 7, longer than a single
        // segment of 5.
        double len = 0;
        // Uses plain Euclidean distance on the stored x and y, so in a geographic system the sum
        // is in degrees. Fewer than two points give 0.
        for (int i = 1; i < geoPoints.size(); i++) {
            double dx = geoPoints.get(i - 1).getX() - geoPoints.get(i).getX();
            double dy = geoPoints.get(i - 1).getY() - geoPoints.get(i).getY();
            len += Math.sqrt(dx * dx + dy * dy);
        }
        return len;
    }

    /**
     * Returns a new list with one point per input, in the same order, each projected into cs.
     */
    public static List<GeoPoint> geoPointProject(List<GeoPoint> cor, CoordinateSystem cs) {
        List<GeoPoint> geoPoints = new ArrayList<>();

        for (int i = 0; i < cor.size(); i++) {
            GeoPoint geo = new GeoPoint(cs, 0, 0);
            CoordinateSystem.projectPoint(cor.get(i), geo);
            geoPoints.add(geo);
        }
        return geoPoints;
    }

    /**
     * Outlines a square centred on the screen point, 1.2 mm from the centre to each side in
     * SymbolUtils' millimetre unit, so 2.4 mm across. transform is not used.
     */
    public void draw(PointF Screen, Canvas canvas, MapViewTransform transform) {
        float halfSize = SymbolUtils.complexToDimensionPixelSize(SymbolUtils.COMPLEX_UNIT_MM, 1.2f);
        PointF p0 = new PointF(Screen.x - halfSize, Screen.y - halfSize);
        PointF p1 = new PointF(Screen.x + halfSize, Screen.y + halfSize);
        canvas.drawRect(p0.x, p0.y, p1.x, p1.y, mPaint);
    }
}
