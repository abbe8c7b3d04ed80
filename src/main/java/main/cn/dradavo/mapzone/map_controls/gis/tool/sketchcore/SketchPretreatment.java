/*
 * Static helpers that check and prepare sketched geometries against the features of a FeatureLayer
 * and compute the area and length values that autofill fields receive. Spatial lookups share one
 * pattern: query the layer's feature class by the sketch's envelope, re-test each candidate with a
 * SpatialAnylize predicate, close the cursor, and, for DataRow results, fetch full rows from the
 * layer's Table by PK_UID. Connectivity, boundary, cutting and topology-difference helpers build
 * on those lookups. Measurement helpers read an AutofillAreaOrLengthBean from the table's Struct,
 * pick a zone-type or reprojection path from its count case, then convert units and round through
 * getMeasureArea and getMeasureLength.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

import android.text.TextUtils;

import com.draderio.mapzone.data.bean.AutofillAreaOrLengthBean;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MzFormatUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.AppUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * Stateless utility: it has no fields, and every method is static, so no call order is required
 * between them.
 */
public class SketchPretreatment {

    /**
     * 是否有连通的地物
     *
     * @param cloneDataRow
     * @param intersectGeoAll
     * @return boolean
     */
    private static boolean getConnectedData(DataRow cloneDataRow, List<DataRow> intersectGeoAll) {
        // Returns true on the first row whose geometry touches cloneDataRow and stops scanning
        // there; an empty list gives false.
        boolean isConnected = false;
        for (DataRow dataRow : intersectGeoAll) {
            if (SpatialAnylize.IsTouches((IGeometry) cloneDataRow.getGeometry(), (IGeometry) dataRow.getGeometry())) {
                isConnected = true;
                break;
            }
        }
        return isConnected;
    }

    /**
     * 判断一组地物是否是连通的
     *
     * @param polygonDataRows
     * @return
     */
    public static boolean isConnectedA(List<DataRow> polygonDataRows) {
        // Walks the rows in list order and advances only while the current row touches at least
        // one other row, so the result is true only if every row touches some other row. This is a
        // per-row adjacency test, so pairs A–B and C–D that never touch each other still pass. A
        // single row has nobody to touch and gives false; an empty list makes get(0) throw.
        int count = polygonDataRows.size();
        int i = 0;
        boolean isConnect = false;
        do {
            // A fresh copy is made each pass so that removing the current row does not shrink the
            // caller's list or the rows seen on later passes.
            List<DataRow> intersectGeoAll = new ArrayList<>(polygonDataRows);
            DataRow cloneDataRow = polygonDataRows.get(i);
            // remove(Object) drops the row itself, so a geometry is never compared with itself and
            // cannot count as touching.
            intersectGeoAll.remove(cloneDataRow);
            isConnect = getConnectedData(cloneDataRow, intersectGeoAll);
            if (isConnect) {
                i++;
            }
        } while (count > i && isConnect);
        // i reaches the list size only when the do-while never stopped early because a row touched
        // nothing.
        if (i == polygonDataRows.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断数据行的图形是否是每两个地物都相连的
     *
     * @param rows
     * @return boolean
     */
    public static boolean isConnected(List<DataRow> rows) {
        // Merges all geometries and counts the parts that remain: a single part means the group
        // forms one connected whole. Polygons use a topological union of the whole list. Other
        // geometries are folded left to right with pairwise Union and judged by line count, so
        // points or any other merged type fall through to false. An empty list makes get(0) throw.
        List<IGeometry> geometryList = new ArrayList<>();
        for (DataRow row : rows) {
            IGeometry geometry = (IGeometry) row.getGeometry();
            geometryList.add(geometry);
        }
        // Only the first geometry decides which branch runs, so a list that mixes polygons and
        // lines follows the first element's kind.
        IGeometry result = geometryList.get(0);
        // Example: two squares sharing an edge union into one GeoPolygon, giving true; two
        // separate squares become a GeoMultiPolygon with two parts, giving false.
        if (result instanceof GeoMultiPolygon || result instanceof GeoPolygon) {
            result = SpatialAnylize.PolygonTopoUnion(geometryList);
            if (result instanceof GeoMultiPolygon) {
                return ((GeoMultiPolygon) result).getPolygonCount() == 1;
            }
            if (result instanceof GeoPolygon) {
                return true;
            }
        } else {
            int size = geometryList.size();
            for (int i = 1; i < size; i++) {
                IGeometry geometry = geometryList.get(i);
                result = SpatialAnylize.Union(result, geometry);
            }
            if (result instanceof GeoMultiLine) {
                return ((GeoMultiLine) result).getGeoLineCount() == 1;
            }
            if (result instanceof GeoLine) {
                return true;
            }
        }
        // Reached when the merge produced a type that neither branch handles.
        return false;
    }

    /**
     * 选择 默认选中的第一个图层 如果不重叠则返回到外层去选择
     *
     * @param geometry
     * @param featureLayers 可编辑图层集合
     * @return FeatureLayer
     */
    public static FeatureLayer getIntersectLayer(IGeometry geometry, List<FeatureLayer> featureLayers) {
        // Tries layers in list order and returns the first whose nearby features, merged by
        // getNearbyGeometryInLayer, really intersect the geometry. If no layer qualifies, it
        // returns null so the caller can choose a layer itself.
        for (FeatureLayer featureLayer : featureLayers) {
            IGeometry intersectGeometry = getNearbyGeometryInLayer(geometry, featureLayer);
            if (intersectGeometry != null &&
                    SpatialAnylize.IsIntersect(intersectGeometry, geometry)) {
                return featureLayer;
            }
        }
        return null;
    }

    /**
     * 获取到制定图层需要的重叠，外环，内环的图形
     *
     * @param baseLayer
     * @param overlapGeometry
     * @param outerList
     * @param interList
     * @return
     */
    public static boolean getGeoSet(FeatureLayer baseLayer, IGeometry overlapGeometry, List<IGeometry> outerList, List<Integer> interList, int pk_uid) {
        // Appends to outerList each feature geometry that intersects overlapGeometry or lies
        // inside it, and appends the matching id to interList at the same index. The feature whose
        // id equals pk_uid is skipped; the callers in this class pass -1. The lists are appended
        // to, not cleared, so earlier contents also count toward the true result.
        if (interList == null || outerList == null) {
            return false;
        }
        IFeatureClass featureClass = baseLayer.getFeatureClass();
        Envelope env = overlapGeometry.getEnvelope();
        // The envelope query only filters by bounding box. Features whose boxes overlap without
        // their shapes meeting still come back, which is why each one is re-tested below.
        QueryFilter queryFilter = new QueryFilter("", "", env, -1);
        IFeatureCursor cursor = featureClass.rendererQuery(queryFilter, null);
        if (cursor == null) {
            return false;
        }
        IFeature feature = cursor.getNext();
        while (feature != null) {
            // Feature ids must parse as int; a non-numeric id throws NumberFormatException and
            // leaves the cursor open.
            int id = Integer.parseInt(feature.getId());
            if (id == pk_uid) {
                feature = cursor.getNext();
                continue;
            }
            IGeometry geometry = feature.getGeometry();
            // Containment is tested as overlapGeometry containing the feature. The reverse
            // direction, a feature enclosing the sketch, is left to IsIntersect.
            boolean isGeo = (SpatialAnylize.IsIntersect(geometry, overlapGeometry) || SpatialAnylize.IsContains(overlapGeometry, geometry));
            if (isGeo) {
                outerList.add(geometry);
                interList.add(id);
            }
            feature = cursor.getNext();
        }
        cursor.close();
        // True when at least one geometry is now in outerList.
        return !outerList.isEmpty();
    }

    /**
     * 获取可渲染的重叠，外边缘，内边缘的图形
     *
     * @param baseLayer
     * @param baseGeo
     * @return
     * @Deprecated 废弃的方法，不要在用了，这个属于关系到制图的属性赋值范围
     */
    @Deprecated
    public static List<DataRow> getGeoSet(FeatureLayer baseLayer, IGeometry baseGeo) {
        // Delegates to getIntersectData, so it returns null in the same cases.
        return getIntersectData(baseLayer, baseGeo);
    }

    /**
     * 获取两个图层重叠的要素
     * @param baseLayer               基础图层
     * @param baseGeo                基础图形
     * @return
     */
    public static List<IFeature> getIntersectFeature(FeatureLayer baseLayer, IGeometry baseGeo) {
        // Returns features from the envelope query whose geometry intersects baseGeo or contains
        // it. The containment check runs in the opposite direction to getGeoSet. A null cursor
        // gives an empty list, never null.
        List<IFeature> dataRows = new ArrayList<>();
        Envelope env = baseGeo.getEnvelope();
        QueryFilter queryFilter = new QueryFilter("", "", env, -1);
        IFeatureClass featureClass = baseLayer.getFeatureClass();
        IFeatureCursor cursor = featureClass.rendererQuery(queryFilter, null);
        if (cursor == null) {
            return dataRows;
        }
        IFeature feature = cursor.getNext();
        while (feature != null) {
            IGeometry geometry = feature.getGeometry();
            // Example: a small sketch drawn fully inside one large parcel is kept through
            // IsContains even if IsIntersect reports false for that case.
            boolean isGeo = (SpatialAnylize.IsIntersect(geometry, baseGeo) || SpatialAnylize.IsContains(geometry, baseGeo));
            if (isGeo) {
                dataRows.add(feature);
            }
            feature = cursor.getNext();
        }
        cursor.close();
        return dataRows;
    }

    /**
     * 获取可渲染的重叠，外边缘，内边缘的图形
     *
     * @param baseLayer           基础图层
     * @param baseGeo             基础图形
     * @return
     */
    public static List<DataRow> getIntersectData(FeatureLayer baseLayer, IGeometry baseGeo) {
        // Collects matching feature ids into a "pk_uid in(...)" clause and loads the full rows
        // from the layer's table with one query. It returns null when the cursor or the record set
        // is null.
        IFeatureClass featureClass = baseLayer.getFeatureClass();
        Table table = baseLayer.getTable();
        Envelope env = baseGeo.getEnvelope();
        QueryFilter queryFilter = new QueryFilter("", "", env, -1);
        IFeatureCursor cursor = featureClass.rendererQuery(queryFilter, null);
        if (cursor == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        IFeature feature = cursor.getNext();
        // Ids are appended exactly as feature.getId() returns them, with no quoting.
        sb.append("pk_uid in(");
        while (feature != null) {
            String id = feature.getId();
            IGeometry geometry = feature.getGeometry();
            // 先判断包含，再判断相交
            if (SpatialAnylize.IsContains(geometry, baseGeo)) {
                sb.append(id);
                sb.append(",");
                // A feature containing baseGeo ends the scan. Its id is kept together with any
                // intersecting ids gathered before it, so features A (intersects) and then B
                // (contains) give "pk_uid in(A,B)" and any later features are never read.
                break;
            }
            if (SpatialAnylize.IsIntersect(geometry, baseGeo)) {
                sb.append(id);
                sb.append(",");
            }
            feature = cursor.getNext();
        }

        // With no matches the buffer ends in "(" and nothing is removed, so the clause becomes
        // "pk_uid in()".
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        cursor.close();
        // The cursor is closed before the table query, including after the early break.
        RecordSet recordSet = table.Query("*", sb.toString());
        List<DataRow> dataRows = null;
        if (recordSet != null) {
            dataRows = recordSet.getDataRows();
        }
        return dataRows;
    }

    /**
     * 获取可渲染的重叠，外边缘，内边缘的图形
     *
     * @param baseLayer           基础图层
     * @param baseGeo             基础图形
     * @return
     */
    public static List<DataRow> getIntersectData(FeatureLayer baseLayer, GeoPoint baseGeo) {
        // Same logic as the IGeometry overload. Java picks this overload at compile time only when
        // the argument's static type is GeoPoint.
        IFeatureClass featureClass = baseLayer.getFeatureClass();
        Table table = baseLayer.getTable();
        Envelope env = baseGeo.getEnvelope();
        QueryFilter queryFilter = new QueryFilter("", "", env, -1);
        IFeatureCursor cursor = featureClass.rendererQuery(queryFilter, null);
        if (cursor == null) {
            return null;
        }
        StringBuilder features = new StringBuilder();
        IFeature feature = cursor.getNext();
        features.append("pk_uid in(");
        while (feature != null) {
            String id = feature.getId();
            IGeometry geometry = feature.getGeometry();
            // 先判断包含，再判断相交
            if (SpatialAnylize.IsContains(geometry, baseGeo)) {
                features.append(id);
                features.append(",");
                break;
            }
            if (SpatialAnylize.IsIntersect(geometry, baseGeo)) {
                features.append(id);
                features.append(",");
            }
            feature = cursor.getNext();
        }

        if (features.charAt(features.length() - 1) == ',') {
            features.deleteCharAt(features.length() - 1);
        }
        features.append(")");
        cursor.close();
        RecordSet recordSet = table.Query("*", features.toString());
        List<DataRow> dataRows = null;
        if (recordSet != null) {
            dataRows = recordSet.getDataRows();
        }
        return dataRows;
    }

    /**
     * 获取多个Geometry相交面积最大的对象
     * @param baseLayer  baseGeo 基础图形
     * @param baseGeo
     * @return DataRow
     */
    public static DataRow getIntersectMaxData(FeatureLayer baseLayer, IGeometry baseGeo) {
        // Picks the feature with the largest overlap and reloads it as a full DataRow by PK_UID.
        // It returns null when no feature overlaps or the query finds no row.
        IFeature feature = getIntersectMaxFeatureByPartOfTheOverlap(baseLayer, baseGeo);
        if (feature != null) {
            Table table = baseLayer.getTable();
            // The id is compared as a quoted string, unlike the unquoted in-list used by
            // getIntersectData.
            RecordSet recordSet = table.Query("*", "PK_UID='" + feature.getId() + "'");
            if (recordSet != null && recordSet.size() > 0) {
                return recordSet.get(0);
            }
        }
        return null;
    }

    /**
     * 两个Geometry相交面积最大的对象
     * @param baseLayer  baseGeo 基础图形
     * @param baseGeo
     * @return IFeature
     */
    public static IFeature getIntersectMaxFeatureByPartOfTheOverlap(FeatureLayer baseLayer, IGeometry baseGeo) {
        // For each intersecting feature, it sums the areas of the polygon parts of its
        // intersection with baseGeo, measured with ZoneType3, and keeps the feature with the
        // largest sum. If nothing intersects, it returns null.
        List<IFeature> intersectFeature = getIntersectFeature(baseLayer, baseGeo);
        IFeature feature = null;
        // Starting below zero means the first candidate is chosen even when its overlap area is 0,
        // for example an edge-only touch. A strict greater-than keeps the earlier feature on ties.
        double maxArea=-1;
        for (IFeature feat : intersectFeature) {
            IGeometry ge = feat.getGeometry();
            double area=0;
            List<IGeometry> result = SpatialAnylize.Intersect(ge, baseGeo);
            for (int i = 0; i < result.size(); i++) {
                IGeometry geometry = result.get(i);
                // Line or point pieces of the intersection add nothing to the area.
                if(geometry instanceof GeoPolygon ){
                    area += ((GeoPolygon) geometry).getAreaEx(ZoneType.ZoneType3);
                }else if(geometry instanceof GeoMultiPolygon){
                    area += ((GeoMultiPolygon) geometry).getAreaEx(ZoneType.ZoneType3);
                }
            }
            if(area>maxArea){
                maxArea = area;
                feature = feat;
            }
        }
        return feature;
    }


    /**
     * 获取第一个包含指定Geometry的对象
     *
     * @param baseLayer  baseGeo 基础图形
     * @param baseGeo
     * @return DataRow
     */
    public static DataRow getContainsData(FeatureLayer baseLayer, IGeometry baseGeo) {
        // Returns the first feature, in cursor order, whose geometry contains baseGeo, as a full
        // row fetched by PK_UID. It returns null when none contains it or the row is not found.
        Envelope env = baseGeo.getEnvelope();
        QueryFilter queryFilter = new QueryFilter("", "", env, -1);
        IFeatureClass featureClass = baseLayer.getFeatureClass();
        IFeatureCursor cursor = featureClass.rendererQuery(queryFilter, null);
        if (cursor == null) {
            return null;
        }
        IFeature feature = cursor.getNext();
        while (feature != null) {
            IGeometry geometry = feature.getGeometry();
            if (SpatialAnylize.IsContains(geometry, baseGeo)) {
                // Breaking here keeps feature non-null. A loop that runs out leaves it null, and
                // the lookup below is then skipped.
                break;
            }
            feature = cursor.getNext();
        }

        cursor.close();

        // The cursor is already closed, but the IFeature read from it is still used for its id.
        if (feature != null) {
            Table table = baseLayer.getTable();
            RecordSet recordSet = table.Query("*", "PK_UID='" + feature.getId() + "'");
            if (recordSet != null && recordSet.size() > 0) {
                DataRow dataRow = recordSet.get(0);
                return dataRow;
            }
        }
        return null;
    }

    /**
     * 超出边界处理
     * <p>
     * 边界不包含
     *
     * @param drawGeometry
     * @param featureLayer
     * @return
     */
    public static boolean isBeyoundBoundary(IGeometry drawGeometry, FeatureLayer featureLayer) {
        // Gathers all features in the layer that overlap drawGeometry or lie inside it; -1
        // excludes none. It then asks whether any of them fully contains the sketch.
        List<IGeometry> intersectionPolygon = new ArrayList<>();
        List<Integer> interIds = new ArrayList<>();
        getGeoSet(featureLayer, drawGeometry, intersectionPolygon, interIds, -1);
        return isBeyoundBoundary(drawGeometry, intersectionPolygon);
    }

    /**
     * 超出边界处理
     * <p>
     * 边界不包含
     *
     * @param drawGeometry
     * @param envelopeGeoList
     * @return
     */
    public static boolean isBeyoundBoundary(IGeometry drawGeometry, List<IGeometry> envelopeGeoList) {

        // Returns false, meaning the sketch stays within a boundary, as soon as one geometry
        // contains it. A null or empty list, or a sketch only partly covered by every geometry,
        // gives true.
        if (envelopeGeoList != null && !envelopeGeoList.isEmpty()) {

            for (IGeometry geometry : envelopeGeoList) {
                if (SpatialAnylize.IsContains(geometry, drawGeometry)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 是否禁用拓扑
     *
     * @param table
     * @return
     */
    public static boolean isTopologyDisable(Table table) {
        // True only when the table has a Struct whose forbid-topology flag equals "1", ignoring
        // case. A missing Struct gives false.
        boolean isTopology = false;
        Struct struct = table.getStructInfo();
        // 禁止拓扑
        if (null != struct && struct.getForbidTopology().equalsIgnoreCase("1")) {
            isTopology = true;
        }
        return isTopology;
    }

    /**
     * 当前地物线回掉到关联面
     * <p>
     * 一对多 线面回掉
     *
     * @param table
     * @return
     */
    public static List<String> getTopologyToOtL(Table table) {
        // A missing Struct yields an empty list. Otherwise the Struct's list is returned as is.
        List<String> tables = new ArrayList<>();
        Struct struct = table.getStructInfo();
        if (null != struct) {
            tables = struct.getTopologyToOtL();
        }
        return tables;
    }


    /**
     * 面拓扑裁切操作
     *
     * @param geometry
     * @param baseLayer
     * @return
     */
    public static IGeometry PolygonTopoDifferenceByEnv(IGeometry geometry, FeatureLayer baseLayer) {

        // Subtracts from the input every non-null feature geometry returned by the envelope query,
        // with no exact intersection test, using PolygonTopoDifference. A null input gives null. A
        // null cursor or a query that returns no geometries gives the input back unchanged.
        if (null == geometry) {
            return null;
        }
        Envelope env = geometry.getEnvelope();
        QueryFilter queryFilter = new QueryFilter("", "", env, -1);
        IFeatureClass featureClass = baseLayer.getFeatureClass();
        IFeatureCursor cursor = featureClass.rendererQuery(queryFilter, null);
        if (cursor == null) {
            return geometry;
        }
        IFeature feature = cursor.getNext();
        List<IGeometry> subject = new ArrayList<>();
        List<IGeometry> clips = new ArrayList<>();
        subject.add(geometry);
        // Features with a null geometry are skipped so the clip list holds only real shapes.
        while (feature != null) {
            IGeometry ge = feature.getGeometry();
            if (null == ge) {
                feature = cursor.getNext();
                continue;
            }
            clips.add(ge);
            feature = cursor.getNext();
        }
        cursor.close();
        // The subject list holds only the input geometry, so the result is that one shape minus
        // all the clips.
        if (clips.size() > 0) {
            geometry = SpatialAnylize.PolygonTopoDifference(subject, clips);
        }

        return geometry;
    }


    /**
     * Returns a single geometry for everything in the layer that overlaps the input: null when
     * nothing overlaps, the lone geometry when there is one, or a topological union of all of them
     * when there are several.
     */
    private static IGeometry getNearbyGeometryInLayer(IGeometry geometry, FeatureLayer baseLayer) {
        List<Integer> interIds = new ArrayList<>();
        List<IGeometry> intersectionPolygonList = new ArrayList<>();
        getGeoSet(baseLayer, geometry, intersectionPolygonList, interIds, -1);
        int size = intersectionPolygonList.size();
        if (size == 0) {
            return null;
        }

        if (size == 1) {
            return intersectionPolygonList.get(0);
        }

        // A union is built only for two or more geometries, so a single feature is returned
        // without any union call.
        IGeometry mergeGeo = SpatialAnylize.PolygonTopoUnion(intersectionPolygonList);
        return mergeGeo;
    }

    /**
     * 判断图层是否可用
     *
     * @param baseLayer 主创建的图层
     * @param mapControl
     * @return
     */
    public static FeatureLayer getAttributedLayer(FeatureLayer baseLayer, MapControl mapControl) {
        // Looks up the layer through its table; see the Table overload.
        Table table = baseLayer.getTable();
        return getAttributedLayer(table, mapControl);
    }

    /**
     * 判断图层是否可用
     *
     * @param table 主创建的table
     * @param mapControl
     * @return
     */
    public static FeatureLayer getAttributedLayer(Table table, MapControl mapControl) {
        // Reads the layer name stored in the Struct's forbid-super-boundary setting and returns
        // that layer from the map. It returns null when there is no Struct, no setting, or when
        // the setting equals the table's own alias name, so a table never gets itself back as its
        // boundary layer.
        Struct struct = table.getStructInfo();
        String boundaryleft = struct == null ? null : struct.getForbidSuperBoundary();
        //边界线面图层     属性需要跟主创建的保持一致
        FeatureLayer featureLayerlineorpolygon = null;

        // The setting is compared with the alias name but looked up with
        // getFeatureLayerByTableName.
        if (null != boundaryleft && !boundaryleft.equals(table.getTableAliasName())) {
            featureLayerlineorpolygon = mapControl.getGeoMap().getFeatureLayerByTableName(boundaryleft);
        }
        return featureLayerlineorpolygon;
    }

    /**
     * 裁切 辅助方法
     *
     * @param baseLayer
     * @param dataRow
     * @param isOriginal isOriginal 是否输出原始图形
     * @return
     */
    public static List<DataRow> cut(FeatureLayer baseLayer, DataRow dataRow, boolean isOriginal) {
        // Splits the row's geometry by the features it overlaps in baseLayer. Each intersection
        // piece becomes a new DataRow that carries only the source table name and a geometry, with
        // no attributes copied. With isOriginal, the part left after subtracting every piece is
        // appended last. When nothing overlaps, the input row itself is returned only if
        // isOriginal is set.
        List<DataRow> result = new ArrayList<>();
        IGeometry geometry = (IGeometry) dataRow.getGeometry();
        List<DataRow> interRow = getIntersectData(baseLayer, geometry);
        if (interRow == null || interRow.size() == 0) {
            if (isOriginal) {
                result.add(dataRow);
            }
            return result;
        }
        // 存放裁切之后成的图斑
        List<IGeometry> geometryList = new ArrayList<>();
        // All pieces are cut from the untouched input geometry before any subtraction happens.
        // Example: overlapping rows A and B give [g∩A, g∩B] and then, with isOriginal,
        // g−(g∩A)−(g∩B).
        for (DataRow dr : interRow) {
            IGeometry drawGeometry = (IGeometry) dr.getGeometry();
            List<IGeometry> diff = SpatialAnylize.Intersect(geometry, drawGeometry);
            if (diff != null && !diff.isEmpty()) {
                geometryList.addAll(diff);
            }
        }
        // Overlapping rows can still produce no intersection pieces, for example boundary-only
        // contact; in that case the same isOriginal rule applies.
        if (geometryList.isEmpty()) {
            if (isOriginal) {
                result.add(dataRow);
            }
            return result;
        }
        String currentTable = dataRow.getTableName();
        // Pieces are subtracted one at a time from the running remainder.
        for (IGeometry geo : geometryList) {
            // If a Difference returns null, later subtractions are skipped and no remainder row is
            // added.
            if (geometry != null) {
                // 生成原始图斑
                geometry = SpatialAnylize.Difference(geometry, geo);
            }

            DataRow row = new DataRow(currentTable);
            row.setGeometry(geo);
            result.add(row);
        }
        // The remainder is added only when isOriginal is set and the last subtraction left a
        // non-null geometry.
        if (isOriginal) {
            if (geometry != null) {
                DataRow row = new DataRow(currentTable);
                row.setGeometry(geometry);
                result.add(row);
            }
        }
        return result;
    }

    /**
     * 裁切
     *
     * @param geometryMap
     * @param dataRow
     * @return
     */
    public static HashMap<String[], List<IGeometry>> cut(HashMap<String[], IGeometry> geometryMap, DataRow dataRow) {
        // Intersects the row's geometry with each non-null geometry in the map and keeps only keys
        // that produce pieces. The result reuses the same String[] key objects. Arrays hash by
        // identity, so reading the result needs those exact array instances.
        IGeometry geometry = (IGeometry) dataRow.getGeometry();
        HashMap<String[], List<IGeometry>> result = new HashMap<>();
        for (String[] strInfo : geometryMap.keySet()) {
            IGeometry interGeo = geometryMap.get(strInfo);
            if (interGeo == null) {
                continue;
            }
            // The coordinate system is assigned on the caller's geometry object before
            // intersecting, so the map's geometries are changed in place.
            interGeo.setCoordinateSystem(geometry.getCoordinateSystem());
            List<IGeometry> geometryList = SpatialAnylize.Intersect(geometry, interGeo);
            if (geometryList == null || geometryList.isEmpty()) {
                continue;
            }
            // Keys with no overlap are left out, so the result can have fewer entries than the
            // input map.
            result.put(strInfo, geometryList);
        }
        return result;
    }

    /**
     * 修改数据行内容
     *
     * @param table
     * @param dataRow 数据行
     */
    public static void modifyDataRowByStruct(Table table, DataRow dataRow) {
        // Computes formatted length and area from the table's autofill settings and writes them
        // into the row.
        String[] areaAndLength = calculateAreaAndLengthByStruct(table, dataRow);
        setCalculateResult(dataRow, areaAndLength);
    }

    /**
     * Expects the six-entry array from calculateAreaAndLengthByStruct: index 3 and 5 are the area
     * field and value, index 0 and 2 the length field and value. Each value is written only when
     * its field name is non-empty.
     */
    public static void setCalculateResult(DataRow dataRow, String[] areaAndLength) {
        if (!TextUtils.isEmpty(areaAndLength[3])) {
            dataRow.setValue(areaAndLength[3], areaAndLength[5]);
        }
        if (!TextUtils.isEmpty(areaAndLength[0])) {
            dataRow.setValue(areaAndLength[0], areaAndLength[2]);
        }
    }

    /**
     * 修改数据行内容
     * <p>
     * 这个方法先运行calculateAreaAndLengthByStructP
     *
     * @param table
     * @param dataRow 数据行
     * @return {周长字段，周长单位，周长，面积字段，面积单位，面积}
     */
    public static String[] calculateAreaAndLengthByStruct(Table table, DataRow dataRow) {
        // Reads the raw numbers from calculateAreaAndLengthByStructP, which returns them as
        // strings, parses them back to double, and formats each with its unit and the table's
        // decimal setting.
        String[][] paralles = calculateAreaAndLengthByStructP(table, dataRow);
        String length = paralles[1][0];
        String lengthValue = paralles[0][1];
        // The value comes from String.valueOf(double), so it always parses; an uncomputed length
        // is "0.0".
        double lengthD = Double.valueOf(lengthValue);
        String dataRowLengthMeasureString = getMeasureLength(length, lengthD, table);

        String areaValue = paralles[0][3];

        String area = paralles[1][1];
        double areaD = Double.valueOf(areaValue);
        String dataRowAreaMeasureString = getMeasureArea(area, areaD, table);


        // Example: with no area bean the area field and unit are "", the area is 0, and
        // getMeasureArea returns "0" before consulting any unit, so setCalculateResult skips the
        // area.
        return new String[]{paralles[0][0], paralles[1][0], dataRowLengthMeasureString, paralles[0][2], paralles[1][1], dataRowAreaMeasureString};
    }

    /**
     * 通过结构返回面积和周长的计算内容
     * <p>
     * 通过结构计算面积和周长
     *
     * @param table
     * @param dataRow
     * @return {{周长字段，周长，面积字段，面积}，{周长换算单位，面积换算单位}}
     */
    public static String[][] calculateAreaAndLengthByStructP(Table table, DataRow dataRow) {
        // Both the Struct and its length bean are used without null checks, so the table must
        // supply them; the area bean may be null. A value is computed only when its bean is valid
        // and its selected field exists in the table. Otherwise it stays 0.
        IGeometry geometry = (IGeometry) dataRow.getGeometry();

        String areaField = "";
        String area = "";
        double areaValue = 0;
        Struct struct = table.getStructInfo();

        // A missing area bean leaves the area field and unit as "" and the area as 0.
        AutofillAreaOrLengthBean autofillAreaBean = struct.getAutofillAreaValue();
        if (autofillAreaBean != null) {
            areaField = autofillAreaBean.getSelectedField();
            area = autofillAreaBean.getSelectedUnit();
            // A valid bean naming a field the table lacks also produces 0 instead of a
            // measurement.
            boolean isAreaFieldEffective = autofillAreaBean.isValid() && table.getField(areaField) != null;
            areaValue = isAreaFieldEffective ? calcGeometryArea(geometry, autofillAreaBean.getCountCase(), autofillAreaBean.getProjectionCoordinate(), area) : 0;
        }

        // Length is taken for polygons (perimeter) and lines. Other geometry types leave it 0.
        AutofillAreaOrLengthBean autofillAreaOrLengthBean = struct.getAutofillLengthValue();
        String lengthField = autofillAreaOrLengthBean.getSelectedField();
        String length = autofillAreaOrLengthBean.getSelectedUnit();
        boolean isLengthFieldEffective = autofillAreaOrLengthBean.isValid() && table.getField(lengthField) != null;
        double lengthValue = 0d;
        // Count cases "2", "3" and "5" measure with getLengthEx in a zone type parsed from the
        // projection setting. Every other case reprojects to the SRID from getProjectCoordinate
        // and uses plain getLength.
        boolean isCalculateByZoneType = isCalculateByZoneType(autofillAreaOrLengthBean.getCountCase());
        // A null geometry makes getGeometryType throw here.
        switch (geometry.getGeometryType()) {
            case GeometryTypePolygon:
                GeoPolygon polygon = (GeoPolygon) geometry;
                if (isLengthFieldEffective) {
                    lengthValue = isCalculateByZoneType ?
                            polygon.getLengthEx(getZoneTypeToCalculate(autofillAreaOrLengthBean.getProjectionCoordinate())) :
                            ((GeoPolygon) transform(geometry,
                                    CoordinateSystem.create(getProjectCoordinate(geometry, autofillAreaOrLengthBean)))).getLength();
                }
                break;
            case GeometryTypeMultiPolygon:
                GeoMultiPolygon multiPolygon = (GeoMultiPolygon) geometry;
                if (isLengthFieldEffective) {
                    lengthValue = isCalculateByZoneType ?
                            multiPolygon.getLengthEx(getZoneTypeToCalculate(autofillAreaOrLengthBean.getProjectionCoordinate())) :
                            ((GeoMultiPolygon) transform(geometry,
                                    CoordinateSystem.create(getProjectCoordinate(geometry, autofillAreaOrLengthBean)))).getLength();
                }
                break;
            case GeometryTypePolyline:
                if (isLengthFieldEffective) {
                    lengthValue = isCalculateByZoneType ?
                            ((GeoLine) geometry).getLengthEx(getZoneTypeToCalculate(autofillAreaOrLengthBean.getProjectionCoordinate())) :
                            ((GeoLine) transform(geometry,
                                    CoordinateSystem.create(getProjectCoordinate(geometry, autofillAreaOrLengthBean)))).getLength();
                }
                break;
            case GeometryTypeMultiPolyline:
                if (isLengthFieldEffective) {
                    lengthValue = isCalculateByZoneType ?
                            ((GeoMultiLine) geometry).getLengthEx(getZoneTypeToCalculate(autofillAreaOrLengthBean.getProjectionCoordinate())) :
                            ((GeoMultiLine) transform(geometry,
                                    CoordinateSystem.create(getProjectCoordinate(geometry, autofillAreaOrLengthBean)))).getLength();
                }
                break;
        }
        // Layout: row 0 is {length field, length, area field, area}; row 1 is {length unit, area
        // unit}.
        return new String[][]{{lengthField, String.valueOf(lengthValue), areaField, String.valueOf(areaValue)}, {length, area}};
    }

    /**
     * Returns the area of a polygon or multipolygon through the same zone-type or reprojection
     * choice as the length code. Any other geometry type gives 0.
     */
    public static double calcGeometryArea(IGeometry geometry, String countCase, String projectionCoordinate, String area) {
        boolean isCalculateByZoneType = isCalculateByZoneType(countCase);
        double areaValue = 0d;
        switch (geometry.getGeometryType()) {
            case GeometryTypePolygon:
                GeoPolygon polygon = (GeoPolygon) geometry;
                areaValue = isCalculateByZoneType ?
                        polygon.getAreaEx(getZoneTypeToCalculate(projectionCoordinate)) :
                        ((GeoPolygon) transform(geometry,
                                CoordinateSystem.create(getProjectCoordinate(geometry, countCase, projectionCoordinate)))).getArea();
                break;
            case GeometryTypeMultiPolygon:
                GeoMultiPolygon multiPolygon = (GeoMultiPolygon) geometry;
                areaValue = isCalculateByZoneType ?
                        multiPolygon.getAreaEx(getZoneTypeToCalculate(projectionCoordinate)) :
                        ((GeoMultiPolygon) transform(geometry,
                                CoordinateSystem.create(getProjectCoordinate(geometry, countCase, projectionCoordinate)))).getArea();
                break;
        }
        return areaValue;
    }

    /**
     * Chooses the SRID to reproject into. Count case "1" uses the configured projection code
     * parsed as an int. Otherwise a geographic source returns its own SRID, so transform hands
     * back the geometry untouched.
     */
    private static int getProjectCoordinate(IGeometry geometry, String countCase, String projectionCoordinate) {
        // A non-numeric projection setting makes Integer.valueOf throw NumberFormatException.
        if (countCase.equalsIgnoreCase("1")) {//使用指定投影坐标系计算
            return Integer.valueOf(projectionCoordinate);
        }
        //使用所在数据的srid计算
        CoordinateSystem dataCoordinateSystem = geometry.getCoordinateSystem();
        if (!dataCoordinateSystem.isProjectCoordinateSystem()) {//地理坐标系
            return dataCoordinateSystem.getSrid();
        }
        //投影坐标系
        ZoneType zoneType = CoordinateSystem.getCoordinateSystemZoneType(dataCoordinateSystem.getSrid());
        // For a projected source, the zone type of its SRID and the X of the envelope centre
        // select a plane coordinate system, and that system's SRID is returned.
        double centreX = geometry.getEnvelope().getCentrePoint().getX();
        CoordinateSystem planeCoordinaSystem = CoordinateSystem.getPlaneCoordinaSystem(dataCoordinateSystem, centreX, zoneType, true);
        return planeCoordinaSystem.getSrid();
    }

    /**
     * Same selection as the string overload, with count case and projection read from the bean.
     */
    private static int getProjectCoordinate(IGeometry geometry, AutofillAreaOrLengthBean autofillAreaOrLengthBean) {
        if (autofillAreaOrLengthBean.getCountCase().equalsIgnoreCase("1")) {//使用指定投影坐标系计算
            return Integer.valueOf(autofillAreaOrLengthBean.getProjectionCoordinate());
        }
        //使用所在数据的srid计算
        CoordinateSystem dataCoordinateSystem = geometry.getCoordinateSystem();
        if (!dataCoordinateSystem.isProjectCoordinateSystem()) {//地理坐标系
            return dataCoordinateSystem.getSrid();
        }
        //投影坐标系
        ZoneType zoneType = CoordinateSystem.getCoordinateSystemZoneType(dataCoordinateSystem.getSrid());
        double centreX = geometry.getEnvelope().getCentrePoint().getX();
        CoordinateSystem planeCoordinaSystem = CoordinateSystem.getPlaneCoordinaSystem(dataCoordinateSystem, centreX, zoneType, true);
        return planeCoordinaSystem.getSrid();
    }

    /**
     * 计算多边形面积
     *
     * @param geometry
     * @param table
     * @return {字段，面积，面积换算单位}
     */
    public static String[] calculateGeometryArea(IGeometry geometry, Table table) {
        // The table must have a Struct; the bean it returns may be null, which the overload below
        // handles.
        AutofillAreaOrLengthBean autofillAreaOrLengthField = table.getStructInfo().getAutofillAreaValue();
        return calculateGeometryArea(geometry,autofillAreaOrLengthField);
    }

    /**
     * 计算多边形面积
     *
     * @param geometry
     * @return {字段，面积，面积换算单位}
     */
    public static String[] calculateGeometryArea(IGeometry geometry, AutofillAreaOrLengthBean autofillAreaOrLengthField) {
        // Returns {field, area, unit}. With a missing or invalid bean, the area is the plain
        // getArea in the geometry's own coordinate system, the field and unit are "", and the
        // number is unformatted. Otherwise the bean's accuracy sets the decimals. Non-polygon
        // geometries give 0.
        String fieldName;
        String fieldUnit;
        int areaDecimal;
        double areaValue = 0;
        // -1 acts as a marker for "no rounding", so a valid bean whose accuracy is -1 is also
        // returned unformatted.
        if (autofillAreaOrLengthField == null || !autofillAreaOrLengthField.isValid()) {
            switch (geometry.getGeometryType()) {
                case GeometryTypePolygon:
                    areaValue = ((GeoPolygon) geometry).getArea();
                    break;
                case GeometryTypeMultiPolygon:
                    areaValue = ((GeoMultiPolygon) geometry).getArea();
                    break;
            }
            fieldName = "";
            fieldUnit = "";
            areaDecimal = -1;
        } else {
            fieldName = autofillAreaOrLengthField.getSelectedField();
            fieldUnit = autofillAreaOrLengthField.getSelectedUnit();
            areaDecimal = autofillAreaOrLengthField.getAccuracy();
            boolean isCalculateByZoneType = isCalculateByZoneType(autofillAreaOrLengthField.getCountCase());
            switch (geometry.getGeometryType()) {
                case GeometryTypePolygon:
                    GeoPolygon polygon = (GeoPolygon) geometry;
                    areaValue = isCalculateByZoneType ?
                            polygon.getAreaEx(getZoneTypeToCalculate(autofillAreaOrLengthField.getProjectionCoordinate())) :
                            ((GeoPolygon) transform(geometry,
                                    CoordinateSystem.create(getProjectCoordinate(geometry, autofillAreaOrLengthField)))).getArea();
                    break;
                case GeometryTypeMultiPolygon:
                    GeoMultiPolygon multiPolygon = (GeoMultiPolygon) geometry;
                    areaValue = isCalculateByZoneType ?
                            multiPolygon.getAreaEx(getZoneTypeToCalculate(autofillAreaOrLengthField.getProjectionCoordinate())) :
                            ((GeoMultiPolygon) transform(geometry,
                                    CoordinateSystem.create(getProjectCoordinate(geometry, autofillAreaOrLengthField)))).getArea();
                    break;
            }
        }
        // Rounding goes through MzFormatUtil only when a decimal count was set; otherwise
        // String.valueOf yields the full double text.
        return new String[]{fieldName, areaDecimal != -1 ?
                MzFormatUtil.doubleToString(areaValue, areaDecimal) :
                String.valueOf(areaValue)
                , fieldUnit};
    }

    /**
     * @param geometry
     * @param unit           面积单位
     * @param decimalNumber  小数位数
     * @param coordinateType 坐标类型
     * @param srid           投影坐标系srid或分带类型值
     * @return
     */
    public static String getGeometryArea(IGeometry geometry, String unit, int decimalNumber, String coordinateType, int srid) {

        // Returns "" for a null or non-polygon geometry. Otherwise srid serves two roles: a
        // zone-type value on the zone path or a target SRID on the reprojection path, chosen by
        // coordinateType.
        if (geometry == null) {
            return "";
        }

        double areaValue = 0;
        GeometryType geometryType = geometry.getGeometryType();
        // This early return makes the switch below reach only its two polygon cases.
        if (geometryType != GeometryType.GeometryTypePolygon && geometryType != GeometryType.GeometryTypeMultiPolygon) {
            return "";
        }

        // coordinateType follows the same code values as count case, so "2", "3" or "5" select the
        // zone path.
        boolean isCalculateByZoneType = isCalculateByZoneType(coordinateType);
        switch (geometry.getGeometryType()) {
            case GeometryTypePolygon:
                GeoPolygon polygon = (GeoPolygon) geometry;
                areaValue = isCalculateByZoneType ?
                        polygon.getAreaEx(getZoneTypeToCalculate(srid)) :
                        ((GeoPolygon) transform(geometry,
                                CoordinateSystem.create(srid))).getArea();
                break;
            case GeometryTypeMultiPolygon:
                GeoMultiPolygon multiPolygon = (GeoMultiPolygon) geometry;
                areaValue = isCalculateByZoneType ?
                        multiPolygon.getAreaEx(getZoneTypeToCalculate(srid)) :
                        ((GeoMultiPolygon) transform(geometry,
                                CoordinateSystem.create(srid))).getArea();
                break;
        }
        return getMeasureArea(areaValue, unit, decimalNumber);
    }

    /**
     * The projection setting must be numeric; it is parsed, then mapped to a ZoneType by value.
     */
    private static ZoneType getZoneTypeToCalculate(String projectionCoordinate) {
        return ZoneType.getZoneTypeByValue(Integer.valueOf(projectionCoordinate));
    }

    private static ZoneType getZoneTypeToCalculate(int projectionCoordinate) {
        return ZoneType.getZoneTypeByValue(projectionCoordinate);
    }

    /**
     * Only "2", "3" and "5" choose the zone-type path; "1" and any other value reproject. A null
     * argument throws NullPointerException.
     */
    private static boolean isCalculateByZoneType(String countCase) {
        return countCase.equals("2") || countCase.equals("3") || countCase.equals("5");
    }

    /**
     * 将图形转换到目标坐标系，srid相同时直接返回原图形
     *
     * @param geometry
     * @param targetCoordinateSystem
     * @return
     */
    private static IGeometry transform(IGeometry geometry, CoordinateSystem targetCoordinateSystem) {
        // Equal SRIDs return the same object, so callers must not assume they received a copy.
        CoordinateSystem fmcoor = geometry.getCoordinateSystem();
        if (fmcoor.getSrid() == targetCoordinateSystem.getSrid()) {
            return geometry;
        }
        // The clone is transformed, so the caller's geometry keeps its coordinates.
        IGeometry geo = geometry.Clone();
        CoordinateSystem.getTransformer(fmcoor, targetCoordinateSystem).transform(geo);
        return geo;
    }

    /**
     * areaField here carries the unit name matched by the switch in the three-argument overload,
     * not a column name. Decimals come from the bean's accuracy when it is 0 or more, then from
     * the selected field's decimal digits, then 2 if that field is missing. With no bean, 2 is
     * used.
     */
    public static String getMeasureArea(String areaField, double areaValue, Table table) {

        AutofillAreaOrLengthBean autofillAreaOrLengthBean = table.getStructInfo().getAutofillAreaValue();
        // The table must have a Struct; only the bean may be null here.
        if (autofillAreaOrLengthBean == null) {
            return getMeasureArea(areaValue, areaField, 2);
        }
        String fieldName = autofillAreaOrLengthBean.getSelectedField();
        int areaDecimal;
        int accuracy = autofillAreaOrLengthBean.getAccuracy();
        // A threshold of > -1 accepts 0 as a valid accuracy, giving whole numbers.
        if (accuracy > -1) {
            areaDecimal = accuracy;
        } else {
            StructField structField = table.getField(fieldName);
            if (structField == null) {
                areaDecimal = 2;
            } else {
                areaDecimal = structField.iDecimalDigits;
            }
        }
        return getMeasureArea(areaValue, areaField, areaDecimal);
    }

    /**
     * Converts square metres to the unit named by areaField and rounds it. Example: 20000 m² gives
     * 30 in 亩 (20000 × 0.0015) and 2 in 公顷 (20000 / 10000).
     */
    public static String getMeasureArea(double areaValue, String areaField, int areaDecimal) {
        // Zero returns "0" before the unit is checked, so even an empty or unknown unit gives "0".
        if (areaValue == 0) return "0";
        NumberFormat.getInstance().setGroupingUsed(false);
        String measureArea = null;
        // A non-zero value with an unknown unit returns null; a null unit makes the string switch
        // throw NullPointerException.
        switch (areaField) {
            case "平方米":
                measureArea = AppUtils.doubleToString2(areaValue, areaDecimal, false);
                break;
            case "亩":
                // 1平方米 = 0.0015亩
                measureArea = AppUtils.doubleToString2(areaValue * 0.0015, areaDecimal, false);
                break;
            case "公顷":
                // The float literal is widened to double, so hectares are square metres divided by
                // 10000.
                measureArea = AppUtils.doubleToString2(areaValue / 10000f, areaDecimal, false);
                break;
        }
        return measureArea;
    }


    /**
     * Formats a length in metres as metres (米) or kilometres (公里), with decimals chosen the same
     * way as for area. The Struct and its length bean must be present. Example: 2500 m in 公里 is
     * 2.5 before rounding.
     */
    public static String getMeasureLength(String lengthField, double dataPerimeter, Table table) {

        AutofillAreaOrLengthBean autofillAreaOrLengthBean = table.getStructInfo().getAutofillLengthValue();
        String fieldName = autofillAreaOrLengthBean.getSelectedField();
        int lengthDecimal;
        int accuracy = autofillAreaOrLengthBean.getAccuracy();
        // Uses != -1 where the area code uses > -1; both treat -1 as "take the field's decimal
        // digits".
        if (accuracy != -1) {
            lengthDecimal = accuracy;
        } else {
            StructField structField = table.getField(fieldName);
            if (structField == null) {
                lengthDecimal = 2;
            } else {
                lengthDecimal = structField.iDecimalDigits;
            }
        }
        String dataRowMeasureString = null;
        // Unlike the area code there is no zero shortcut, so an unknown unit returns null even for
        // 0, and a null unit throws NullPointerException.
        switch (lengthField) {
            case "米":
                dataRowMeasureString = AppUtils.doubleToString2(dataPerimeter, lengthDecimal, false);
                break;
            case "公里":
                NumberFormat.getInstance().setGroupingUsed(false);
                dataRowMeasureString = AppUtils.doubleToString2(dataPerimeter / 1000, lengthDecimal, false);
                break;
        }
        return dataRowMeasureString;
    }
}
