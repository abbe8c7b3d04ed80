/*
 * Wraps the mz geometry library's spatial analysis calls so that they take and return the
 * program's IGeometry, GeoPoint and Envelope types. Most methods follow one path: bring one
 * operand into the other's coordinate system with a GeoTransformer, unwrap each operand with
 * getInternalObject, and pass the mzGeometry values to mzSpatialAnylize with a tolerance read from
 * one operand. Some methods reproject a clone and others reproject the caller's object in place,
 * and Move, Rotate, Scale and Mirror edit the internal object directly, so callers must check
 * which inputs a method may change. Most library results are wrapped again through
 * GeometryUtils.mzGeometry2IGeometry or the private AnalysizeSimplifyedGeometry helper.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.utils;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzGeometrySet;
import com.lorvetec.api.geometry.mzHitInfos;
import com.lorvetec.api.geometry.mzMultiLineString;
import com.lorvetec.api.geometry.mzMultiPoint;
import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzSpatialAnylize;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;

/**
 * 类功能说明 几何空间分析相关的功能类
 */
public class SpatialAnylize {

    /**
     * Starting tolerance for the three PolygonTopo methods. It reaches the library only when no
     * input holds an mzGeometry to read a tolerance from; for PolygonTopoDifference, only the
     * clipGeos inputs count.
     */
    public static final double DEFAULT_TOLERANCE = 8.983153E-09;

    /**
     * Values for the type argument of both Distance overloads, handed to mzSpatialAnylize.Distance
     * unchanged.
     */
    public static final int DistanceNearest = 1;// 最近距离
    public static final int DistanceFarest = 2;// 最远距离
    public static final int DistanceAverage = 3;// 平均距离

    /**
     * Values for the mode argument of HitTest, handed to mzSpatialAnylize.HitTest unchanged.
     */
    public static final int HitTestSimple = 1; // 普通测试
    public static final int HitTestVertex = 2; // 测试要素的节点
    public static final int HitTestBoundary = 4;

    /**
     * 计算二个几何对象的距离
     *
     * @param srcGeo
     *            原始对象
     * @param destGeo
     *            目标对象
     * @param type
     *            类型 int 1 最近；2最远；3平均
     * @return 距离值 double
     */
    public static double Distance(IGeometry srcGeo, IGeometry destGeo,
                                  int type) {
        // The source is cloned and the clone is reprojected into destGeo's system, so neither
        // argument is changed and the library sees both operands in destGeo's system.
        CoordinateSystem srcCoord = srcGeo.getCoordinateSystem();
        CoordinateSystem destCoord = destGeo.getCoordinateSystem();

        IGeometry newSrcGeo = srcGeo.Clone();

        GeoTransformer transformer = CoordinateSystem
                .getTransformer(srcCoord, destCoord);
        transformer.transform(newSrcGeo);

        Object srcInternalObject = newSrcGeo.getInternalObject();
        Object destInternalObject = destGeo.getInternalObject();

        // If either operand does not wrap an mzGeometry the result is 0.0, which callers cannot
        // tell apart from a real zero result.
        if (srcInternalObject instanceof mzGeometry
                && destInternalObject instanceof mzGeometry) {
            return mzSpatialAnylize.Distance((mzGeometry) srcInternalObject,
                    (mzGeometry) destInternalObject, type);
        } else {
            return 0.0d;
        }
    }

    /**
     * Distance from a geometry to a point, with an explicit target SRID. A clone of the geometry
     * and the point are both brought into the system built from destSrid, and the library measures
     * there. type takes the same Distance constants as the other overload. Unlike that overload,
     * the caller chooses the comparison system instead of taking it from an operand.
     */
    public static double Distance(IGeometry srcGeo, GeoPoint destPoint,
                                  int destSrid, int type) {
        CoordinateSystem destcs = CoordinateSystem.create(destSrid);

        GeoTransformer transformer = CoordinateSystem.getTransformer(
                srcGeo.getCoordinateSystem(), destcs);
        // srcGeo is cloned before it is transformed into destSrid, so the caller's geometry keeps
        // its system.
        IGeometry newSrcGeo = srcGeo.Clone();
        transformer.transform(newSrcGeo);
        Object srcInternalObject = newSrcGeo.getInternalObject();

        // 将目标点投影到目标坐标系下
        GeoPoint destGeoPt = new GeoPoint(destcs, 0, 0);
        // projectPoint fills the placeholder destGeoPt, created at (0, 0) in destcs, with
        // destPoint's position in that system; the coordinates read below come from destGeoPt, not
        // from destPoint.
        CoordinateSystem.projectPoint(destPoint, destGeoPt);

        // The library needs an mzPoint, so one is built from the projected coordinates and tagged
        // with destcs's SRID, the system the source clone was transformed into.
        mzPoint mzStartPoint = new mzPoint(destGeoPt.getX(),
                destGeoPt.getY());
        mzStartPoint.setSrid(destGeoPt.getCoordinateSystem().getSrid());

        if (srcInternalObject instanceof mzGeometry
                && mzStartPoint instanceof mzGeometry) {
            return mzSpatialAnylize.Distance((mzGeometry) srcInternalObject,
                    mzStartPoint, type);
        } else {
            return 0.0d;
        }
    }

    /**
     * 裁切
     *
     * @param srcGeo
     *            原始对象
     * @param scissors
     *            裁切用对象
     */
    public static List<IGeometry> Cut(IGeometry srcGeo, IGeometry scissors) {
        // The scissors are reprojected into srcGeo's system in place, not on a clone, so the
        // caller's scissors object is left in srcGeo's coordinate system after this returns.
        GeoTransformer transformer = CoordinateSystem.getTransformer(
                scissors.getCoordinateSystem(), srcGeo.getCoordinateSystem());
        transformer.transform(scissors);

        Object srcInternalObject = srcGeo.getInternalObject();
        Object scissorsInternalObject = scissors.getInternalObject();

        mzGeometrySet ret = null;
        if (srcInternalObject instanceof mzGeometry
                && scissorsInternalObject instanceof mzGeometry) {

            // The tolerance comes from the geometry being cut, not from the scissors.
            double tolerance = ((mzGeometry) srcInternalObject).getTolerance();

            // A polygon cutter is reduced to its exterior ring, so only that outer boundary is
            // used as the cutting line and its inner rings take no part.
            if (scissorsInternalObject instanceof mzPolygon) {
                mzPolygon mzPolygon = (mzPolygon) scissorsInternalObject;
                scissorsInternalObject = mzPolygon.GetExteriorRing();
            } else if (scissorsInternalObject instanceof mzMultiPolygon) {
                // For a multipolygon only polygon 0's exterior ring is used; the other polygons of
                // the set do not cut.
                mzMultiPolygon mzMultiPolygon = (mzMultiPolygon) scissorsInternalObject;
                scissorsInternalObject = mzMultiPolygon.GetPolygon(0)
                        .GetExteriorRing();
            }

            ret = mzSpatialAnylize.Cut((mzGeometry) srcInternalObject,
                    (mzGeometry) scissorsInternalObject, tolerance);
        }

        // null is returned both when either operand lacks an mzGeometry and when the library
        // returns no set. An empty list comes back only when the library returns a set with zero
        // members.
        if (ret == null) {
            return null;
        }

        // Each piece of the library's result set is wrapped as an IGeometry in set order, so piece
        // i of the set becomes element i of the list.
        List<IGeometry> retList = new ArrayList<IGeometry>();
        int count = ret.GetGeometryCount();
        for (int i = 0; i < count; i++) {
            mzGeometry eachGeo = ret.GetGeometry(i);
            IGeometry eachRet = GeometryUtils.mzGeometry2IGeometry(eachGeo);
            retList.add(eachRet);
        }

        return retList;
    }

    /**
     * 合并
     *
     * @param srcGeo
     *            原始对象
     * @param toUnionGeo
     *            合并用对象
     */
    public static IGeometry Union(IGeometry srcGeo, IGeometry toUnionGeo) {
        // srcGeo itself, not a clone, is reprojected into toUnionGeo's system, so the caller's
        // srcGeo is left in that system even when the union cannot be computed.
        GeoTransformer transformer = CoordinateSystem.getTransformer(
                srcGeo.getCoordinateSystem(), toUnionGeo.getCoordinateSystem());
        transformer.transform(srcGeo);

        Object srcInternalObject = srcGeo.getInternalObject();
        Object destInternalObject = toUnionGeo.getInternalObject();

        IGeometry retGeo = null;
        if (srcInternalObject instanceof mzGeometry
                && destInternalObject instanceof mzGeometry) {

            double tolerance = ((mzGeometry) srcInternalObject).getTolerance();

            mzGeometry ret = mzSpatialAnylize.Union((mzGeometry) srcInternalObject,
                    (mzGeometry) destInternalObject, tolerance);
            retGeo = GeometryUtils.mzGeometry2IGeometry(ret);
        }

        // Stays null when either operand does not wrap an mzGeometry.
        return retGeo;
    }

    /**
     * 相交
     *
     * @param srcGeo
     *            原始对象
     * @param toIntersectGeo
     *            相交用对象
     */
    public static List<IGeometry> Intersect(IGeometry srcGeo,
                                            IGeometry toIntersectGeo) {
        // The list is created up front so that every path returns an empty list rather than null,
        // unlike Cut. This includes a null library result and operands without an mzGeometry.
        List<IGeometry> retList = new ArrayList<IGeometry>();

        CoordinateSystem srcCoord = srcGeo.getCoordinateSystem();
        CoordinateSystem destCoord = toIntersectGeo.getCoordinateSystem();
        // Reprojection is skipped when the SRIDs already match. When they differ, srcGeo itself is
        // transformed in place into toIntersectGeo's system.
        if (srcCoord.getSrid() != destCoord.getSrid()) {
            GeoTransformer transformer = CoordinateSystem.getTransformer(
                    srcCoord, destCoord);
            transformer.transform(srcGeo);
        }

        Object srcInternalObject = srcGeo.getInternalObject();
        Object destInternalObject = toIntersectGeo.getInternalObject();

        mzGeometrySet ret = null;
        if (srcInternalObject instanceof mzGeometry
                && destInternalObject instanceof mzGeometry) {

            double tolerance = ((mzGeometry) srcInternalObject).getTolerance();

            ret = mzSpatialAnylize.Intersect((mzGeometry) srcInternalObject,
                    (mzGeometry) destInternalObject, tolerance);
        }

        if (ret == null) {
            return retList;
        }

        int count = ret.GetGeometryCount();
        for (int i = 0; i < count; i++) {
            mzGeometry eachGeo = ret.GetGeometry(i);
            IGeometry eachRet = GeometryUtils.mzGeometry2IGeometry(eachGeo);
            retList.add(eachRet);
        }

        return retList;
    }

    /**
     * 求差
     *
     * @param srcGeo
     *            原始对象
     * @param toDiffGeo
     *            求差用对象
     */
    public static IGeometry Difference(IGeometry srcGeo, IGeometry toDiffGeo) {
        // Same SRID check as Intersect: only a differing SRID triggers an in-place transform of
        // srcGeo into toDiffGeo's system. The result is null when either operand lacks an
        // mzGeometry, otherwise it is the converted library result.
        CoordinateSystem srcCoord = srcGeo.getCoordinateSystem();
        CoordinateSystem destCoord = toDiffGeo.getCoordinateSystem();
        if (srcCoord.getSrid() != destCoord.getSrid()) {
            GeoTransformer transformer = CoordinateSystem.getTransformer(
                    srcCoord, destCoord);
            transformer.transform(srcGeo);
        }

        Object srcInternalObject = srcGeo.getInternalObject();
        Object destInternalObject = toDiffGeo.getInternalObject();

        IGeometry retGeo = null;
        if (srcInternalObject instanceof mzGeometry
                && destInternalObject instanceof mzGeometry) {

            double tolerance = ((mzGeometry) srcInternalObject).getTolerance();

            mzGeometry ret = mzSpatialAnylize.Difference((mzGeometry) srcInternalObject,
                    (mzGeometry) destInternalObject, tolerance);
            retGeo = GeometryUtils.mzGeometry2IGeometry(ret);
        }

        return retGeo;
    }

    /**
     * 多边形拓扑相交
     *
     * @param polys
     *            要执行拓扑相交的多边形集合
     * @return 拓扑相交结果
     */
    public static IGeometry PolygonTopoIntersect(List<IGeometry> polys) {
        // Empty input returns null before any reprojection or library call.
        if (polys.size() <= 0) {
            return null;
        }
        // Every polygon, the first included, is reprojected in place into the first polygon's
        // system, so the caller's list elements are modified.
        CoordinateSystem cs = polys.get(0).getCoordinateSystem();
        for (int i = 0; i < polys.size(); i++) {
            IGeometry poly = polys.get(i);
            GeoTransformer transformer = CoordinateSystem.getTransformer(
                    poly.getCoordinateSystem(), cs);
            transformer.transform(poly);
        }

        // Each mzGeometry input overwrites tolerance in turn, so the last such input wins. For
        // inputs [A, B, C] with tolerances a, b, c, the library receives c. If no input wraps an
        // mzGeometry, DEFAULT_TOLERANCE is used and the set passed is empty.
        double tolerance = DEFAULT_TOLERANCE;
        // 构造临时参数
        mzGeometrySet polygons = new mzGeometrySet(true);
        for (int i = 0; i < polys.size(); i++) {
            IGeometry src = polys.get(i);
            Object srcObj = src.getInternalObject();
            if (srcObj instanceof mzGeometry) {
                mzGeometry srcPolygon = (mzGeometry) srcObj;
                // 此容差值随意用的一个
                tolerance = srcPolygon.getTolerance();
                polygons.AddGeometry(srcPolygon.clone());
            }
        }
        // 执行拓扑相交
        mzGeometry geometry = mzSpatialAnylize.PolygonTopoIntersect(polygons,
                tolerance);
        return GeometryUtils.mzGeometry2IGeometry(geometry);
    }

    /**
     * 多边形拓扑合并
     *
     * @param polys
     *            要执行拓扑合并的多边形集合
     * @return 拓扑合并结果
     */
    public static IGeometry PolygonTopoUnion(List<IGeometry> polys) {
        // Same steps as PolygonTopoIntersect. Empty input returns null, and every element is
        // reprojected in place into the first element's system. The last mzGeometry input's
        // tolerance wins, and clones are sent to the library's topological union.
        if (polys.size() <= 0) {
            return null;
        }
        CoordinateSystem cs = polys.get(0).getCoordinateSystem();
        for (int i = 0; i < polys.size(); i++) {
            IGeometry poly = polys.get(i);
            GeoTransformer transformer = CoordinateSystem.getTransformer(
                    poly.getCoordinateSystem(), cs);
            transformer.transform(poly);
        }

        double tolerance = DEFAULT_TOLERANCE;
        // 构造临时参数
        mzGeometrySet polygons = new mzGeometrySet(true);
        for (int i = 0; i < polys.size(); i++) {
            IGeometry src = polys.get(i);
            Object srcObj = src.getInternalObject();
            if (srcObj instanceof mzGeometry) {
                mzGeometry srcPolygon = (mzGeometry) srcObj;
                // 此容差值随意用的一个
                tolerance = srcPolygon.getTolerance();
                polygons.AddGeometry(srcPolygon.clone());
            }
        }
        // 执行拓扑合并
        mzGeometry geometry = mzSpatialAnylize.PolygonTopoUnion(polygons,
                tolerance);
        return GeometryUtils.mzGeometry2IGeometry(geometry);
    }

    /**
     * 多边形拓扑差
     *
     * @param clipGeos
     *            多边形集合
     * @param clipedGeos
     *            裁切多边形集合
     * @return 拓扑差结果
     */
    public static IGeometry PolygonTopoDifference(List<IGeometry> clipGeos,
                                                  List<IGeometry> clipedGeos) {
        // The target system is the first clip polygon's or, when clipGeos is empty, the first
        // cliped polygon's. With both lists empty nothing is done and null is returned.
        CoordinateSystem cs;
        if (clipGeos.size() > 0) {
            cs = clipGeos.get(0).getCoordinateSystem();
        } else if (clipedGeos.size() > 0) {
            cs = clipedGeos.get(0).getCoordinateSystem();
        } else {
            return null;
        }

        // Both lists are reprojected in place into cs, so the caller's geometries in either list
        // are modified.
        for (int i = 0; i < clipGeos.size(); i++) {
            IGeometry poly = clipGeos.get(i);
            GeoTransformer transformer = CoordinateSystem.getTransformer(
                    poly.getCoordinateSystem(), cs);
            transformer.transform(poly);
        }

        for (int i = 0; i < clipedGeos.size(); i++) {
            IGeometry poly = clipedGeos.get(i);
            GeoTransformer transformer = CoordinateSystem.getTransformer(
                    poly.getCoordinateSystem(), cs);
            transformer.transform(poly);
        }

        // Only clipGeos elements set the tolerance, and the last mzGeometry among them wins. When
        // clipGeos is empty or holds no mzGeometry, DEFAULT_TOLERANCE is used even if cliped
        // geometries exist.
        double tolerance = DEFAULT_TOLERANCE;
        // 构造临时参数
        // 多边形集合
        mzGeometrySet clip = new mzGeometrySet(true);
        // 裁切多边形集合
        mzGeometrySet cliped = new mzGeometrySet(true);
        for (int i = 0; i < clipGeos.size(); i++) {
            IGeometry src = clipGeos.get(i);
            Object srcObj = src.getInternalObject();
            if (srcObj instanceof mzGeometry) {
                mzGeometry srcPolygon = (mzGeometry) srcObj;
                // 此容差值随意用的一个
                tolerance = srcPolygon.getTolerance();
                clip.AddGeometry(srcPolygon.clone());
            }
        }

        // This loop only collects clones; the cliped geometries never change the tolerance.
        for (int i = 0; i < clipedGeos.size(); i++) {
            IGeometry src = clipedGeos.get(i);
            Object srcObj = src.getInternalObject();
            if (srcObj instanceof mzGeometry) {
                mzGeometry srcPolygon = (mzGeometry) srcObj;
                cliped.AddGeometry(srcPolygon.clone());
            }
        }
        // 执行拓扑差
        mzGeometry geometry = mzSpatialAnylize.PolygonTopoDifference(clip, cliped, tolerance);
        return GeometryUtils.mzGeometry2IGeometry(geometry);
    }

    /**
     * 判断二个几何对象是否相等
     *
     * @param srcGeo
     *            原始对象
     * @param destGeo
     *            目标对象
     * @return 是否相等 boolean
     */
    public static boolean IsEquals(IGeometry srcGeo, IGeometry destGeo) {
        // A clone of srcGeo is reprojected into destGeo's system, so neither argument changes.
        // false is returned when either side lacks an mzGeometry, as well as when the library,
        // using srcGeo's tolerance, reports them unequal.
        CoordinateSystem srcCoord = srcGeo.getCoordinateSystem();
        CoordinateSystem destCoord = destGeo.getCoordinateSystem();

        IGeometry newSrcGeo = srcGeo.Clone();

        GeoTransformer transformer = CoordinateSystem
                .getTransformer(srcCoord, destCoord);
        transformer.transform(newSrcGeo);

        Object srcInternalObject = newSrcGeo.getInternalObject();
        Object destInternalObject = destGeo.getInternalObject();

        boolean ret = false;
        if (srcInternalObject instanceof mzGeometry
                && destInternalObject instanceof mzGeometry) {

            double tolerance = ((mzGeometry) srcInternalObject).getTolerance();

            ret = mzSpatialAnylize.IsEquals((mzGeometry) srcInternalObject,
                    (mzGeometry) destInternalObject, tolerance);
        }

        return ret;
    }

    /**
     * 判断二个几何对象是否相交
     *
     * @param srcGeo
     *            原始对象
     * @param destGeo
     *            相交的目标对象
     * @return 是否相交 boolean
     */
    public static boolean IsIntersect(IGeometry srcGeo, IGeometry destGeo) {
        // Both operands are cloned here, but only the source clone is transformed; destGeo's clone
        // is used as it is, in its own system.
        IGeometry newSrcGeo = srcGeo.Clone();
        IGeometry newDestGeo = destGeo.Clone();

        CoordinateSystem srcCoord = newSrcGeo.getCoordinateSystem();
        CoordinateSystem destCoord = newDestGeo.getCoordinateSystem();

        GeoTransformer transformer = CoordinateSystem
                .getTransformer(srcCoord, destCoord);
        transformer.transform(newSrcGeo);

        Object srcInternalObject = newSrcGeo.getInternalObject();
        Object destInternalObject = newDestGeo.getInternalObject();

        boolean ret = false;
        if (srcInternalObject instanceof mzGeometry
                && destInternalObject instanceof mzGeometry) {

            double tolerance = ((mzGeometry) srcInternalObject).getTolerance();

            ret = mzSpatialAnylize.IsIntersect((mzGeometry) srcInternalObject,
                    (mzGeometry) destInternalObject, tolerance);
        }

        return ret;
    }

    /**
     * Tests a geometry against an Envelope. A clone of the geometry is reprojected into the
     * envelope's system and an mzEnvelope is built from the envelope's bounds, so the caller's
     * geometry is not changed. The result is false when the geometry lacks an mzGeometry.
     */
    public static boolean IsIntersect(IGeometry srcGeo,
                                      Envelope destEnvelope) {
        CoordinateSystem srcCoord = srcGeo.getCoordinateSystem();
        CoordinateSystem destCoord = destEnvelope.getCoordinateSystem();

        IGeometry newSrcGeo = srcGeo.Clone();

        GeoTransformer transformer = CoordinateSystem
                .getTransformer(srcCoord, destCoord);
        transformer.transform(newSrcGeo);

        Object srcInternalObject = newSrcGeo.getInternalObject();
        // The bounds are passed as min X, max Y, max X, min Y. IsContains(Envelope, IGeometry)
        // uses the same order, so the two must change together.
        mzEnvelope destEvolope = new mzEnvelope(destEnvelope.getXMin(),
                destEnvelope.getYMax(), destEnvelope.getXMax(),
                destEnvelope.getYMin());

        // The envelope is tagged with its own system's SRID, which is also the system the source
        // clone was transformed into.
        destEvolope.setSrid(destEnvelope.getCoordinateSystem().getSrid());// 大地坐标系编号

        boolean ret = false;
        if (srcInternalObject instanceof mzGeometry) {
            double tolerance = ((mzGeometry) srcInternalObject).getTolerance();

            ret = mzSpatialAnylize.IsIntersect((mzGeometry) srcInternalObject,
                    destEvolope, tolerance);
        }

        return ret;
    }

    /**
     * Tests whether an envelope contains a geometry. Here srcCoord holds destGeo's system and
     * destCoord holds the envelope's. A clone of destGeo is reprojected into the envelope's
     * system, and the envelope is rebuilt as an mzEnvelope with its bounds in the same order as
     * IsIntersect(IGeometry, Envelope).
     */
    public static boolean IsContains(Envelope srcEnvelope, IGeometry destGeo) {
        CoordinateSystem srcCoord = destGeo.getCoordinateSystem();
        CoordinateSystem destCoord = srcEnvelope.getCoordinateSystem();

        IGeometry newDestGeo = destGeo.Clone();

        GeoTransformer transformer = CoordinateSystem
                .getTransformer(srcCoord, destCoord);
        transformer.transform(newDestGeo);

        Object desInternalObject = newDestGeo.getInternalObject();
        mzEnvelope srcMz = new mzEnvelope(srcEnvelope.getXMin(),
                srcEnvelope.getYMax(), srcEnvelope.getXMax(),
                srcEnvelope.getYMin());

        srcMz.setSrid(srcEnvelope.getCoordinateSystem().getSrid());// 大地坐标系编号

        boolean ret = false;
        if (desInternalObject instanceof mzGeometry) {
            // The tolerance is read from the envelope built here, unlike the other predicates,
            // which take it from the source geometry.
            ret = mzSpatialAnylize.IsContains(srcMz,
                    (mzGeometry) desInternalObject, srcMz.getTolerance());
        }

        return ret;
    }

    /**
     * Both geometries are cloned, and the source clone is transformed into destGeo's system only
     * when the SRIDs differ, so neither argument changes. The result is false when either lacks an
     * mzGeometry.
     */
    public static boolean IsContains(IGeometry srcGeo, IGeometry destGeo) {
        IGeometry newSrcGeo = srcGeo.Clone();
        IGeometry newDestGeo = destGeo.Clone();

        CoordinateSystem srcCoord = newSrcGeo.getCoordinateSystem();
        CoordinateSystem destCoord = newDestGeo.getCoordinateSystem();
        if(srcCoord.getSrid() != destCoord.getSrid()) {
            GeoTransformer transformer = CoordinateSystem.getTransformer(srcCoord, destCoord);
            transformer.transform(newSrcGeo);
        }

        Object srcInternalObject = newSrcGeo.getInternalObject();
        Object destInternalObject = newDestGeo.getInternalObject();

        boolean ret = false;
        if (srcInternalObject instanceof mzGeometry
                && destInternalObject instanceof mzGeometry) {

            double tolerance = ((mzGeometry) srcInternalObject).getTolerance();

            ret = mzSpatialAnylize.IsContains((mzGeometry) srcInternalObject,
                    (mzGeometry) destInternalObject, tolerance);
        }

        return ret;
    }

    /**
     * Point containment. A clone of srcGeo is brought into the point's system when the SRIDs
     * differ, and the point is wrapped as an mzPoint tagged with its own SRID, so the library
     * compares both in the point's system.
     */
    public static boolean IsContains(IGeometry srcGeo, GeoPoint destPoint) {
        CoordinateSystem srcCoord = srcGeo.getCoordinateSystem();
        CoordinateSystem destCoord = destPoint.getCoordinateSystem();

        IGeometry newSrcGeo = srcGeo.Clone();
        if (srcCoord.getSrid() != destCoord.getSrid()) {
            GeoTransformer transformer = CoordinateSystem.getTransformer(srcCoord, destCoord);
            transformer.transform(newSrcGeo);
        }

        Object srcInternalObject = newSrcGeo.getInternalObject();
        // The point's coordinates are used as given; only the geometry side is ever reprojected.
        mzPoint destGeoPt = new mzPoint(destPoint.getX(),
                destPoint.getY());
        destGeoPt.setSrid(destPoint.getCoordinateSystem().getSrid());

        boolean ret = false;
        if (srcInternalObject instanceof mzGeometry
                && destGeoPt instanceof mzGeometry) {
            double tolerance = ((mzGeometry) srcInternalObject).getTolerance();

            ret = mzSpatialAnylize.IsContains((mzGeometry) srcInternalObject,
                    destGeoPt, tolerance);
        }
        return ret;
    }


    /**
     * 判断二个几何对象是否不相交
     *
     * @param srcGeo
     *            原始对象
     * @param destGeo
     *            不相交的目标对象
     * @return 是否不相交 boolean
     */
    public static boolean IsDisjoint(IGeometry srcGeo, IGeometry destGeo) {
        // Same pattern as IsEquals: the clone of srcGeo is reprojected into destGeo's system
        // without an SRID check, so neither argument changes. A missing mzGeometry also yields
        // false, which here reads as not disjoint.
        CoordinateSystem srcCoord = srcGeo.getCoordinateSystem();
        CoordinateSystem destCoord = destGeo.getCoordinateSystem();

        IGeometry newSrcGeo = srcGeo.Clone();

        GeoTransformer transformer = CoordinateSystem
                .getTransformer(srcCoord, destCoord);
        transformer.transform(newSrcGeo);

        Object srcInternalObject = newSrcGeo.getInternalObject();
        Object destInternalObject = destGeo.getInternalObject();

        boolean ret = false;
        if (srcInternalObject instanceof mzGeometry
                && destInternalObject instanceof mzGeometry) {

            double tolerance = ((mzGeometry) srcInternalObject).getTolerance();

            ret = mzSpatialAnylize.IsDisjoint((mzGeometry) srcInternalObject,
                    (mzGeometry) destInternalObject, tolerance);
        }

        return ret;
    }

    /**
     * 判断二个几何对象是否相接
     *
     * @param srcGeo
     *            原始对象
     * @param destGeo
     *            相接的目标对象
     * @return 是否相接 boolean
     */
    public static boolean IsTouches(IGeometry srcGeo, IGeometry destGeo) {
        // A clone of srcGeo is reprojected into destGeo's system, so containsGroup can call this
        // without changing the geometries in its lists. The result is false when either operand
        // lacks an mzGeometry.
        CoordinateSystem srcCoord = srcGeo.getCoordinateSystem();
        CoordinateSystem destCoord = destGeo.getCoordinateSystem();

        IGeometry newSrcGeo = srcGeo.Clone();

        GeoTransformer transformer = CoordinateSystem
                .getTransformer(srcCoord, destCoord);
        transformer.transform(newSrcGeo);

        Object srcInternalObject = newSrcGeo.getInternalObject();
        Object destInternalObject = destGeo.getInternalObject();

        boolean ret = false;
        if (srcInternalObject instanceof mzGeometry
                && destInternalObject instanceof mzGeometry) {

            double tolerance = ((mzGeometry) srcInternalObject).getTolerance();

            ret = mzSpatialAnylize.IsTouches((mzGeometry) srcInternalObject,
                    (mzGeometry) destInternalObject, tolerance);
        }

        return ret;
    }

    /**
     * 判断二个几何对象是否交叉
     *
     * @param srcGeo
     *            原始对象
     * @param destGeo
     *            交叉的目标对象
     * @return 是否交叉 boolean
     */
    public static boolean IsCrosses(IGeometry srcGeo, IGeometry destGeo) {
        // Unlike IsTouches and IsDisjoint, this reprojects srcGeo itself in place into destGeo's
        // system, so the caller's geometry stays in that system after the test.
        GeoTransformer transformer = CoordinateSystem.getTransformer(
                srcGeo.getCoordinateSystem(), destGeo.getCoordinateSystem());
        transformer.transform(srcGeo);

        Object srcInternalObject = srcGeo.getInternalObject();
        Object destInternalObject = destGeo.getInternalObject();

        boolean ret = false;
        if (srcInternalObject instanceof mzGeometry
                && destInternalObject instanceof mzGeometry) {

            double tolerance = ((mzGeometry) srcInternalObject).getTolerance();

            ret = mzSpatialAnylize.IsCrosses((mzGeometry) srcInternalObject,
                    (mzGeometry) destInternalObject, tolerance);
        }

        return ret;
    }

    /**
     * 判断对象是否在输入的范围内
     *
     * @param srcGeo
     *            原始对象
     * @param destGeo
     *            目标对象
     * @return 是否包含 boolean
     */
    public static boolean IsWithin(IGeometry srcGeo, IGeometry destGeo) {
        // srcGeo is reprojected in place into destGeo's system before the library tests, with
        // srcGeo's tolerance, whether it lies within destGeo. The result is false if either lacks
        // an mzGeometry.
        GeoTransformer transformer = CoordinateSystem.getTransformer(
                srcGeo.getCoordinateSystem(), destGeo.getCoordinateSystem());
        transformer.transform(srcGeo);

        Object srcInternalObject = srcGeo.getInternalObject();
        Object destInternalObject = destGeo.getInternalObject();

        boolean ret = false;
        if (srcInternalObject instanceof mzGeometry
                && destInternalObject instanceof mzGeometry) {

            double tolerance = ((mzGeometry) srcInternalObject).getTolerance();

            ret = mzSpatialAnylize.IsWithin((mzGeometry) srcInternalObject,
                    (mzGeometry) destInternalObject, tolerance);
        }

        return ret;
    }

    /**
     * 判断对象是否被叠着在一起
     *
     * @param srcGeo
     *            原始对象
     * @param destGeo
     *            目标对象
     * @return 是否覆盖 boolean
     */
    public static boolean IsOverlaps(IGeometry srcGeo, IGeometry destGeo) {
        // Same in-place reprojection of srcGeo as IsCrosses and IsWithin, so after the first of
        // these calls srcGeo stays in destGeo's system for any that follow.
        GeoTransformer transformer = CoordinateSystem.getTransformer(
                srcGeo.getCoordinateSystem(), destGeo.getCoordinateSystem());
        transformer.transform(srcGeo);

        Object srcInternalObject = srcGeo.getInternalObject();
        Object destInternalObject = destGeo.getInternalObject();

        boolean ret = false;
        if (srcInternalObject instanceof mzGeometry
                && destInternalObject instanceof mzGeometry) {

            double tolerance = ((mzGeometry) srcInternalObject).getTolerance();

            ret = mzSpatialAnylize.IsOverlaps((mzGeometry) srcInternalObject,
                    (mzGeometry) destInternalObject, tolerance);
        }

        return ret;
    }

    /**
     * 移动
     *
     * @param geo
     *            原始对象
     * @param dx
     *            X方向移动值
     * @param dy
     *            Y方向移动值
     */
    public static void Move(IGeometry geo, double dx, double dy) {
        // The shift edits the geometry's internal mzGeometry directly, with dx and dy read in the
        // geometry's own system since nothing is reprojected. A geometry without an mzGeometry is
        // left unchanged and no error is raised.
        Object obj = geo.getInternalObject();

        if (obj instanceof mzGeometry) {
            mzSpatialAnylize.Move((mzGeometry) obj, dx, dy);
        }

    }

    /**
     * 旋转
     *
     * @param geo
     *            原始对象
     * @param angle
     *            角度
     * @param cx
     *            旋转中心点X坐标
     * @param cy
     *            旋转中心点Y坐标
     */
    public static void Rotate(IGeometry geo, double angle, double cx, double cy) {
        // Rotates the internal mzGeometry in place about (cx, cy). The centre must be in the
        // geometry's own system, since nothing is reprojected. Does nothing when there is no
        // mzGeometry.
        Object obj = geo.getInternalObject();

        if (obj instanceof mzGeometry) {
            mzSpatialAnylize.Rotate((mzGeometry) obj, angle, cx, cy);
        }
    }

    /**
     * 缩放
     *
     * @param geo
     *            原始对象
     * @param cx
     *            缩放中心点X坐标
     * @param cy
     *            缩放中心点Y坐标
     * @param ex
     *            X方向缩放值
     * @param ey
     *            Y方向缩放值
     * @param isProportionZoom
     *            是否按比例缩放
     */
    public static void Scale(IGeometry geo, double cx, double cy, double ex,
                             double ey, boolean isProportionZoom) {
        // Scales the internal mzGeometry in place about (cx, cy) by ex and ey, passing
        // isProportionZoom on unchanged. The centre is read in the geometry's own system, and
        // geometries without an mzGeometry are ignored.
        Object obj = geo.getInternalObject();

        if (obj instanceof mzGeometry) {
            mzSpatialAnylize.Scale((mzGeometry) obj, cx, cy, ex, ey,
                    isProportionZoom);
        }
    }

    /**
     * 镜像
     *
     * @param geo
     *            原始对象
     * @param sx
     *            镜像参考线第一点X坐标
     * @param sy
     *            镜像参考线第一点Y坐标
     * @param ex
     *            镜像参考线第二点X坐标
     * @param ey
     *            镜像参考线第二点Y坐标
     */
    public static void Mirror(IGeometry geo, double sx, double sy, double ex,
                              double ey) {
        // Mirrors the internal mzGeometry in place across the line through (sx, sy) and (ex, ey),
        // given in the geometry's own system. Geometries without an mzGeometry are left as they
        // are.
        Object obj = geo.getInternalObject();
        if (obj instanceof mzGeometry) {
            mzSpatialAnylize.Mirror((mzGeometry) obj, sx, sy, ex, ey);
        }
    }

    /**
     * 将多个多边形连接起来一个大的多边形
     *
     * @param geo
     *            选择的地物对象
     * @param inToLinkGeos
     *            参与连接的地物对象
     * @param ids
     *            选择的地物的id集合
     * @param outPolygons
     *            输出多边形
     * @param outIds
     *            输入id时，输出也是id
     * @param idGroup
     *            id组合分组
     */
    public static void ConcatenatePolygon(IGeometry geo,
                                          List<IGeometry> inToLinkGeos, List<Integer> ids,
                                          List<IGeometry> outPolygons, List<Integer> outIds,
                                          List<ArrayList> idGroup) {
        // Returns without touching any output when there is nothing to link, or when geo is not
        // simple according to isSimple.
        if (inToLinkGeos.size() == 0) {
            return;
        }
        // 1 检测是否合并的有面
        if (geo.isSimple() == false) {
            return;
        }
        // 2 将geo 点集合与被合并的集合放同一个坐标系下
        CoordinateSystem outCs = geo.getCoordinateSystem();
        // The first input's system is the common target; the else branch would only apply to an
        // empty list, which has already returned above.
        CoordinateSystem inCs = null;
        if (inToLinkGeos.size() > 0) {
            inCs = inToLinkGeos.get(0).getCoordinateSystem();
        } else {
            inCs = outCs;
        }

        // geo and the inputs are reprojected in place into inCs only when geo's system differs
        // from the first input's. If those two already match, the remaining inputs are used in
        // whatever systems they have.
        if (!outCs.equals(inCs)) {
            GeoTransformer transformer = CoordinateSystem.getTransformer(outCs, inCs);
            transformer.transform(geo);

            for (int i = 0; i < inToLinkGeos.size(); i++) {
                IGeometry eachInput = inToLinkGeos.get(i);
                transformer = CoordinateSystem.getTransformer(
                        eachInput.getCoordinateSystem(), inCs);
                transformer.transform(eachInput);
            }
        }

        // 3 调用空间分析连接面
        if (geo == null || inToLinkGeos == null || ids == null
                || outPolygons == null || outIds == null || idGroup == null) {
            return;
        }
        // Past the null check, geo and every list are non-null. A null output list returns there
        // without calling the library, so the outputs stay as the caller passed them.
        Object obj = geo.getInternalObject();
        mzGeometry mz = null;
        if (obj instanceof mzGeometry) {
            mz = (mzGeometry) obj;
        }
        // Clones of the inputs form the set handed to the library, so the caller's geometries are
        // not put into it. The set is read again after the call to build outPolygons.
        mzGeometrySet inToSelect = new mzGeometrySet(true);
        for (int i = 0; i < inToLinkGeos.size(); i++) {
            Object obj1 = inToLinkGeos.get(i).getInternalObject();
            if (obj1 instanceof mzGeometry) {
                mzGeometry mz1 = (mzGeometry) obj1;
                inToSelect.AddGeometry(mz1.clone());// 使用克隆的Geometry进行操作
            }
        }
        CoordinateSystem cs = null;
        if (inToLinkGeos.size() > 0) {
            cs = inToLinkGeos.get(0).getCoordinateSystem();
        } else {
            cs = null;
        }

        // id转换
        int[] sourceIds = new int[ids.size()];
        // The library takes the ids as an int array in list order; a null element in ids would
        // fail unboxing here.
        for (int i = 0; i < ids.size(); i++) {
            sourceIds[i] = ids.get(i);
        }
        // The returned array encodes the id groups split apart below. A null array, or one with
        // fewer than two entries, ends the method before any output is filled.
        int[] results = mzSpatialAnylize.ConcatenatePolygon(mz, inToSelect,
                sourceIds);
        if (results == null || results.length < 2) {
            return;
        }

        // 第一个int数组切割
        // 第二个id未改变的
        // 第三个为组合id
        // 第一个 为切割形成的对象
        for (int i = 0; i < inToSelect.GetGeometryCount(); i++) {
            // Every member of inToSelect after the call becomes an output polygon, so outPolygons
            // reflects the set as the library left it. Null members are skipped, each member is
            // cloned before wrapping, and all outputs share cs, the first input's system.
            mzGeometry each = inToSelect.GetGeometry(i);
            if (each == null) {
                continue;
            }
            mzGeometry cloneGeo = each.clone();
            // Code 6 is wrapped as GeoPolygon and code 7 as GeoMultiPolygon, matching the casts;
            // members with any other type code are not added.
            int type = each.getGeometryType();
            switch (type) {
                case 6:
                    /* 该几何对象是多边形 */
                    outPolygons.add(new GeoPolygon(cs, (mzPolygon) cloneGeo));
                    break;

                case 7:
                    /* 该几何对象是多边形集 */
                    outPolygons.add(new GeoMultiPolygon(cs,
                            (mzMultiPolygon) cloneGeo));
                    break;
                default:
                    break;
            }

        }

        // results[0] is the end index for the grouping loop below; entries at that index and
        // beyond are never read.
        int separateIndex = results[0];

        // 以-2为分隔符拆分结果
        List<ArrayList> groups = new ArrayList<ArrayList>();
        ArrayList eachGroup = new ArrayList();
        // Entries before separateIndex are split into groups at each -2, and results[0] itself
        // lands in group 0. For example, results = [9, 11, -2, 3, 4, -2, 5, 6, -1] gives
        // separateIndex 9 and groups [9, 11], [3, 4] and [5, 6, -1]. groups.get(1) and
        // groups.get(2) below need at least two -2 markers in that range, otherwise they throw
        // IndexOutOfBoundsException.
        for (int i = 0; i < separateIndex; i++) {
            if (results[i] != -2) {
                eachGroup.add(Integer.valueOf(results[i]));
            }
            if (results[i] == -2) {
                groups.add(eachGroup);
                eachGroup = new ArrayList();
            }
        }
        // The trailing group after the last -2 is added here, so n markers always produce n + 1
        // groups.
        groups.add(eachGroup);
        // 未被改变的Id
        for (int i = 0; i < groups.get(1).size(); i++) {
            // Group 1 holds the ids that were not changed and is copied to outIds in order; with
            // the example above, outIds receives 3 and 4.
            outIds.add((Integer) groups.get(1).get(i));
        }
        // 组合结果，以-1为分隔符
        ArrayList<Integer> combiNat = new ArrayList<Integer>();
        // Group 2 is split at each -1 into one idGroup entry per combination; with the example [5,
        // 6, -1], idGroup receives [5, 6]. Ids after the last -1 are not added, and the -1 markers
        // themselves are never stored.
        List<Integer> idGroup2 = groups.get(2);
        for (int i = 0; i < idGroup2.size(); i++) {
            if (idGroup2.get(i) != -1) {
                combiNat.add(idGroup2.get(i));
            }
            if (idGroup2.get(i) == -1) {
                idGroup.add(combiNat);
                combiNat = new ArrayList<Integer>();
            }
        }
    }

    // 转换控件打散对象
    private static void AnalysizeSimplifyedGeometry(List<IGeometry> ret,
                                                    mzGeometry mzRetGeo) {
        // Turns a library result into IGeometry objects appended to ret; a null list or null
        // result adds nothing. Each wrapper gets a new CoordinateSystem made from the SRID of the
        // object it wraps.
        if (ret == null || mzRetGeo == null) {
            return;
        }
        // The type code decides both the cast and whether the result is split. Codes 1, 2, 3 and 6
        // add one object each, while codes 5 and 7 add one object per part; any other code adds
        // nothing.
        switch (mzRetGeo.getGeometryType()) {
            case 1:
                ret.add(new GeoPoint(CoordinateSystem.create(mzRetGeo.getSrid()),
                        (mzPoint) mzRetGeo));// 2D对象
                break;

            case 2:
                ret.add(new GeoMultiPoint(
                        CoordinateSystem.create(mzRetGeo.getSrid()),
                        (mzMultiPoint) mzRetGeo));// 2D对象
                break;

            case 3:
                ret.add(new GeoLine(CoordinateSystem.create(mzRetGeo.getSrid()),
                        (mzPath) mzRetGeo));// 2D对象
                break;

            case 6:
                ret.add(new GeoPolygon(CoordinateSystem.create(mzRetGeo.getSrid()),
                        (mzPolygon) mzRetGeo));// 2D对象
                break;

            // A multi line is split into its paths, each wrapped as its own GeoLine with that
            // path's SRID; a result with three paths adds three GeoLines.
            case 5:
                mzMultiLineString mzLines = (mzMultiLineString) mzRetGeo;
                int lineCount = mzLines.getPathCount();
                for (int j = 0; j < lineCount; j++) {
                    mzPath mzLine = mzLines.GetPath(j);
                    ret.add(new GeoLine(CoordinateSystem.create(mzLine.getSrid()),
                            mzLine));// 2D对象
                }
                break;

            // A multipolygon is split the same way, into one GeoPolygon per member with each
            // member's own SRID, whereas a multipoint under code 2 stays one object.
            case 7:
                mzMultiPolygon mzPolys = (mzMultiPolygon) mzRetGeo;
                int polyCount = mzPolys.getPolygonCount();
                for (int j = 0; j < polyCount; j++) {
                    mzPolygon mzPoly = mzPolys.GetPolygon(j);
                    ret.add(new GeoPolygon(CoordinateSystem.create(mzPoly.getSrid()),
                            mzPoly));// 2D对象
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打散对象
     *
     * @param geo
     *            原始对象
     */
    public static List<IGeometry> Simplify(IGeometry geo) {
        // Splits a geometry into simple parts. The internal object is cast to mzGeometry without a
        // check, so a geometry that wraps another kind of object fails the cast here.
        List<IGeometry> ret = new ArrayList<IGeometry>();

        Object geoInternalObject = geo.getInternalObject();
        mzGeometry mzSrcGeo = (mzGeometry) geoInternalObject;
        // A geometry the library already reports as simple is returned as the only element: the
        // same instance the caller passed, not a copy.
        if (mzSrcGeo.IsSimple()) {
            // 简单的几何对象直接返回
            ret.add(geo);
            return ret;
        }

        mzGeometry mzRetGeo = mzSpatialAnylize.Simplify(mzSrcGeo);
        AnalysizeSimplifyedGeometry(ret, mzRetGeo);

        return ret;
    }

    /**
     * Like Simplify but without the shortcut for simple geometries. Every geometry goes through
     * mzSpatialAnylize.Simplify, so the list holds only newly built wrappers, and it is empty if
     * the result's type code is not handled.
     */
    public static List<IGeometry> simplify(IGeometry geo) {
        List<IGeometry> ret = new ArrayList<IGeometry>();

        Object geoInternalObject = geo.getInternalObject();

        mzGeometry mzSrcGeo = (mzGeometry) geoInternalObject;
        mzGeometry mzRetGeo = mzSpatialAnylize.Simplify(mzSrcGeo);
        AnalysizeSimplifyedGeometry(ret, mzRetGeo);

        return ret;
    }

    /**
     * 控件测试
     *
     * @param geo
     *            被测的控件对象
     * @param point
     *            参与测试的点
     * @param tolerance
     *            容差像素
     * @param mode
     *            测试模式
     */
    public static HitInfos HitTest(IGeometry geo, GeoPoint point,
                                   double tolerance, int mode) {
        // The geometry's internal object is cast without a check, so the geometry must wrap an
        // mzGeometry.
        Object internalObject = geo.getInternalObject();
        mzGeometry mzObj = (mzGeometry) internalObject;

        GeoTransformer transformer = CoordinateSystem.getTransformer(
                point.getCoordinateSystem(), geo.getCoordinateSystem());
        // The caller's point is reprojected in place into the geometry's system and keeps those
        // coordinates after the call.
        transformer.transform(point);

        // 投影后修改的是点的值
        mzPoint mzPoint = new mzPoint();
        // The mzPoint is tagged with the geometry's SRID and takes the point's coordinates after
        // reprojection, so both operands reach the library in the same system.
        mzPoint.setSrid(geo.getCoordinateSystem().getSrid());
        mzPoint.setX(point.getX());
        mzPoint.setY(point.getY());

        // tolerance and mode pass through unchanged, with mode taking the HitTest constants above;
        // the library's mzHitInfos is wrapped in a HitInfos for the caller.
        mzHitInfos mzInfos = mzSpatialAnylize.HitTest(mzObj, mzPoint,
                tolerance, mode);

        return new HitInfos(mzInfos);
    }


    /**
     * 用多个几何对象依次切割一个几何对象
     *
     * @param scissorsGeos
     *            切割用对象集合
     * @param srcGeo
     *            被切割的对象
     */
    public static List<IGeometry> Cut(List<IGeometry> scissorsGeos,IGeometry srcGeo) {
       // Cuts srcGeo with each scissors geometry in turn. Each scissors is first split by
       // Simplify, and each part cuts all pieces produced so far. For one scissors with parts P
       // and Q, P cuts srcGeo into [A, B], then Q cuts A and B separately, giving for example [A1,
       // A2, B1, B2]. An empty scissorsGeos gives an empty list, not srcGeo.
       List<IGeometry> retList = new ArrayList<IGeometry>();
       for(IGeometry scissorsGeo:scissorsGeos){
           // 操作前先打散
           List<IGeometry> geoList = Simplify(scissorsGeo);
           // Cut reprojects each part in place into the system of the piece it cuts. For a simple
           // scissors, Simplify returns the caller's own object, so such a scissors is left
           // reprojected.
           for (IGeometry eachGeo : geoList) {
               // An empty retList means nothing has been cut yet, so this part cuts the original
               // srcGeo.
               if(retList.size() == 0){
                       retList.addAll(SpatialAnylize.Cut(srcGeo, eachGeo));
               }else{
                    // Each existing piece is cut by the part, and retList is replaced by all
                    // resulting pieces, so the next part sees every piece made so far.
                    List<IGeometry> tmpList = new ArrayList<IGeometry>();
                   for(IGeometry cutedGeo:retList){
                       tmpList.addAll(SpatialAnylize.Cut(cutedGeo, eachGeo));
                   }
                   retList.clear();
                   retList.addAll(tmpList);
               }
           }

        }

        return retList;
    }

    /**
     * Splits forQueryGeos into two outputs: a geometry that touches or intersects any of
     * toQueryGeos is added to neighBrs, and every other one to result. Each geometry lands in
     * exactly one of the two lists, once, in input order; with an empty toQueryGeos all go to
     * result. IsTouches and IsIntersect work on clones, so the tested geometries are not
     * reprojected.
     */
    public static void containsGroup(List<IGeometry> toQueryGeos,
                                     List<IGeometry> forQueryGeos,
                                     List<IGeometry> neighBrs, List<IGeometry> result) {
        for (IGeometry forQueryGeo : forQueryGeos) {
            boolean isNeighBr = false;
            for (IGeometry toQueryGeo : toQueryGeos) {

                // 首先处理相切的几何对象
                if (SpatialAnylize.IsTouches(forQueryGeo, toQueryGeo)) {
                    // The inner loop stops at the first match, so a geometry that touches several
                    // query geometries is still added only once.
                    neighBrs.add(forQueryGeo);
                    isNeighBr = true;
                    break;
                }

                // An intersecting geometry also counts as a neighbour; touching is tested first,
                // and either test places the geometry in neighBrs.
                if (SpatialAnylize.IsIntersect(forQueryGeo, toQueryGeo)) {
                    neighBrs.add(forQueryGeo);// 邻域Geo
                    isNeighBr = true;
                    break;
                }

            }

            if (!isNeighBr) {
                result.add(forQueryGeo);
            }
        }

    }
}
