/*
 * Adds rows built from a map sketch to a feature layer's table as an undoable operation. The
 * constructor flattens the sketch points into x,y pairs, transforming them into the layer's
 * coordinate system when that system differs. createDataRowLayer then builds a point, line or
 * polygon geometry from those pairs, runs the boundary check and the add-type edit interceptors,
 * and saves and records each resulting row. Polygons are first split into simple pieces, and
 * overlap with existing features is subtracted from them. undo deletes the recorded rows and redo
 * saves them again; both then move or refresh the map around the first row, and both act only on
 * rows recorded by createDataRowLayer.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * @ClassName: AddDataRowOperation 添加业务数据
 */
public class AddDataRowOperation implements IOperation {

    /**
     * Used to find topology layers and the boundary layer, and to select, pan or refresh after
     * changes.
     */
    private MapControl mapControl;
    /**
     * Holds the caller's list itself, so the point branch's clear() on failure empties the
     * caller's sketch.
     */
    private List<GeoPoint> geoPoints;
    /**
     * Flat x,y pairs in the layer's coordinate system; point i sits at indexes 2i and 2i+1, so
     * (1,2),(3,4) becomes {1,2,3,4}.
     */
    private double[] copyGeoPoints;
    /**
     * Stays null for an empty sketch; otherwise it ends up as the layer's system.
     */
    private CoordinateSystem pointCoordinateSystem;
    private FeatureLayer featureLayer;
    private SketchGeometryType sketchGeometryType;
    /**
     * Rows saved by createDataRowLayer in save order, kept across calls; the first row stands for
     * the whole set when the view is updated.
     */
    private List<DataRow> dataRows;
    /**
     * Once set, later line saves write this value into PK_UID instead of keeping their own
     * generated id.
     */
    private String pk_uid;
    /**
     * 属于那个操作组
     */
    private OperationGroup belongGroup;

    public AddDataRowOperation(MapControl mapControl, List<GeoPoint> geoPoints, FeatureLayer featureLayer,
            SketchGeometryType type, OperationGroup belongGroup) {

        // Keeps the list reference; the coordinates are copied as doubles in the loop below.
        this.geoPoints = geoPoints;
        this.mapControl = mapControl;
        double[] points = new double[geoPoints.size() * 2];
        copyGeoPoints = new double[geoPoints.size() * 2];
        for (int i = 0; i < geoPoints.size(); i++) {
            points[i * 2] = geoPoints.get(i).getX();
            points[i * 2 + 1] = geoPoints.get(i).getY();
            copyGeoPoints[i * 2] = points[i * 2];
            copyGeoPoints[i * 2 + 1] = points[i * 2 + 1];
        }
        // With no points the system stays null, and every geometry builder returns null before it
        // reads the system.
        if (geoPoints.size() > 0)
            this.pointCoordinateSystem = geoPoints.get(0).getCoordinateSystem();

        CoordinateSystem sketchCs = this.pointCoordinateSystem;
        CoordinateSystem layerCs = featureLayer.getCoordinateSystem();

        // 草图坐标转换为当前数据图层坐标
        if (sketchCs != layerCs) {
            // The systems are compared by reference, so two distinct system objects always trigger
            // a transform; the arrays are transformed in place.
            GeoTransformer transformer = CoordinateSystem.getTransformer(sketchCs, layerCs);
            transformer.transform(points);
            transformer.transform(copyGeoPoints);
            // After transforming, every geometry built later carries the layer's SRID.
            this.pointCoordinateSystem = layerCs;
        }
        this.featureLayer = featureLayer;
        this.sketchGeometryType = type;

        this.dataRows = new ArrayList<>();
        
        this.belongGroup = belongGroup;
    }

    @Override
    public void undo() {
        // Deletes every recorded row, then clears the selection without reselecting (false) and
        // brings the first row into view.
        if (dataRows != null) {
            int count = dataRows.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    dataRows.get(i).deleteInDB();
                }
                handleIfOutView(dataRows.get(0), false);
            }
        }
    }

    @Override
    public void doOperation() {
    }

    @Override
    public void redo() {
        // Saves the same row objects again, then selects the first one and pans or refreshes.
        if (dataRows != null) {

            for (DataRow row : dataRows) {
                row.save();
            }
            handleIfOutView(dataRows.get(0), true);
        }

    }

    /**
     * Returns null on an empty sketch; for i=2 it reads copyGeoPoints[4] and copyGeoPoints[5].
     */
    private GeoPoint createPointGeometry(int i) {
        mzPoint point = new mzPoint();
        if (copyGeoPoints.length <= 0)
            return null;
        point.setX(copyGeoPoints[i * 2]);
        point.setY(copyGeoPoints[i * 2 + 1]);

        point.setSrid(pointCoordinateSystem.getSrid());
        GeoPoint gPoint = new GeoPoint(pointCoordinateSystem, point);
        return gPoint;
    }

    /**
     * Builds a single ring from all pairs in sketch order, and ReCalBound recomputes the bounds
     * once the ring is added; returns null on an empty sketch.
     */
    private GeoPolygon createPolygonGeometry() {

        mzRing ring = new mzRing();
        mzPolygon polygon = new mzPolygon();

        if (copyGeoPoints.length <= 0)
            return null;
        for (int i = 0; i < copyGeoPoints.length / 2; i++) {
            ring.AddPoint(copyGeoPoints[i * 2], copyGeoPoints[i * 2 + 1]);
        }
        ring.setSrid(pointCoordinateSystem.getSrid());
        polygon.setSrid(pointCoordinateSystem.getSrid());
        polygon.AddRing(ring);
        polygon.ReCalBound();

        GeoPolygon result = new GeoPolygon(pointCoordinateSystem, polygon);

        return result;
    }

    /**
     * 几何面对象与已有要素求差集
     */
    private IGeometry PolygonTopoDifferenceByEnv(GeoPolygon fixPolygon) {

        // Starts as the input, so the input is returned unchanged when the cursor is null or no
        // feature in the envelope has a geometry.
        IGeometry result = fixPolygon;
        Envelope env = fixPolygon.getEnvelope();

        QueryFilter qFilter = new QueryFilter("", "", env, -1);// 取消几何面默认的toler值扩大查

        // Candidates are chosen by envelope only; the actual overlap is settled by the difference
        // operation.
        IFeatureCursor cursor = this.featureLayer.getFeatureClass().rendererQuery(qFilter, null);
        if (cursor != null) {
            IFeature fet = cursor.getNext();
            List<IGeometry> receiverGeoList = new ArrayList<IGeometry>();

            List<IGeometry> contributorGeoList = new ArrayList<IGeometry>();

            receiverGeoList.add(fixPolygon);
            // Skips features without a geometry; the loop ends when getNext returns null.
            while (fet != null) {
                IGeometry featureGeo = fet.getGeometry();
                if (featureGeo == null) {
                    fet = cursor.getNext();
                    continue;
                }
                contributorGeoList.add(featureGeo);
                fet = cursor.getNext();
            }
            cursor.close();

            if (contributorGeoList.size() > 0) {

                // Subtracts all collected features from the new polygon in one call.
                result = SpatialAnylize.PolygonTopoDifference(receiverGeoList, contributorGeoList);
            }
        }

        return result;
    }

    /**
     * Builds a path through all pairs in sketch order; returns null on an empty sketch.
     */
    private GeoLine createLineGeometry() {

        mzPath path = new mzPath();
        if (copyGeoPoints.length <= 0)
            return null;
        for (int i = 0; i < copyGeoPoints.length / 2; i++) {
            path.AddPoint(copyGeoPoints[i * 2], copyGeoPoints[i * 2 + 1]);
        }
        path.setSrid(pointCoordinateSystem.getSrid());
        GeoLine gLine = new GeoLine(pointCoordinateSystem, path);
        return gLine;
    }

    /**
     * Returns a SketchResultType value: line and polygon sketches create rows, and each point
     * becomes its own row. Any other sketch type saves nothing. Success requires at least one
     * recorded row.
     */
    public int createDataRowLayer() {

        // These lists hold the interceptor input and output and are cleared and reused for each
        // row.
        ArrayList<DataRow> insertDBDataRowArray = new ArrayList<DataRow>();
        ArrayList<DataRow> saveRowArray = new ArrayList<DataRow>();

        Table table = featureLayer.getTable();
        if (sketchGeometryType == SketchGeometryType.SketchSimplePolyline) {

            GeoLine gLine = createLineGeometry();
            if (gLine == null) {
                return SketchResultType.SketchLineInvalid.getValue();
            }

            if (isBeyoundBoundary(gLine)) {
                return SketchResultType.SketchBeyondBoundary.getValue();
            }

            // 创建几何
            insertDBDataRowArray.clear();
            saveRowArray.clear();
            // The row gets only its geometry here; the other fields come from autofill and the
            // interceptors.
            DataRow dataRow = new DataRow(table.getTableName());
            dataRow.setGeometry(gLine);
            insertDBDataRowArray.add(dataRow);

            // 采集前拦截
            if (!beforeEditOperation(table, insertDBDataRowArray)) {
                return SketchResultType.SketchBusinessCheckError.getValue();
            }
            // 采集后拦截
            if (!beforeEditOperation2(table, insertDBDataRowArray)) {
                return SketchResultType.SketchBusinessCheckError.getValue();
            }

            // Interceptors may put replacement rows into saveRowArray. Only the first of them is
            // saved; when the list is empty, the original row is saved.
            beforeSaveEditOption(table, insertDBDataRowArray, saveRowArray);

            DataRow saveRow;
            if (saveRowArray.size() == 0) {
                saveRow = dataRow;
            } else {
                saveRow = saveRowArray.get(0);
            }
            // 新增数据
            if (pk_uid == null) {
                saveRow.save();
                pk_uid = saveRow.getId();
            } else {
                saveRow.setValue("PK_UID", pk_uid);
                saveRow.save();
            }
            dataRows.add(saveRow);

        } else if (sketchGeometryType == SketchGeometryType.SketchSimplePolygon) {

            // 创建几何
            GeoPolygon gPolygon = createPolygonGeometry();

            // 打断生成要素
            List<IGeometry> brokenPolygonGeos = new ArrayList<IGeometry>();

            // Splits the sketched polygon into simple pieces, and each piece is then cast to
            // GeoPolygon.
            List<IGeometry> brokenPolygonGeoList = SpatialAnylize.simplify(gPolygon);

            for (int i = 0; i < brokenPolygonGeoList.size(); i++) {

                GeoPolygon differenceGeometry = (GeoPolygon) brokenPolygonGeoList.get(i);
                IGeometry topoDifferenceGeoMetry = differenceGeometry;

                // 要素图层图斑面工具，在无拓扑或拓扑非零要素面要素，若新建图斑面与已绘制图斑面有重合部分需要进行拓扑处理
                if (!SketchPretreatment.isTopologyDisable(table)) {

                    // Removes the overlap with features already in this layer.
                    topoDifferenceGeoMetry = PolygonTopoDifferenceByEnv(differenceGeometry);
                }

                // Then subtracts features of each related table listed for this table; a table
                // with no loaded layer in the map is skipped.
                List<String> to_otL = SketchPretreatment.getTopologyToOtL(table);
                for (String tblName : to_otL) {

                    FeatureLayer topoDifferenceLayer = mapControl.getGeoMap().getFeatureLayerByTableName(tblName);
                    if (topoDifferenceLayer != null) {

                        topoDifferenceGeoMetry = SketchPretreatment.PolygonTopoDifferenceByEnv(topoDifferenceGeoMetry, topoDifferenceLayer);
                    }
                }

                // 取交集是否不为实际无交集【空对象】
                if (topoDifferenceGeoMetry != null) {
                    // 取交集不为实际无交集【空对象】再判断几何是否为简单几何
                    List<IGeometry> geometryList = SpatialAnylize.simplify(topoDifferenceGeoMetry);
                    // Pieces from all sketch pieces are gathered here before anything is saved.
                    brokenPolygonGeos.addAll(geometryList);
                }
            }

            // Every piece is checked against the boundary before any row is saved, so this return
            // leaves nothing saved in this call.
            for (IGeometry piece : brokenPolygonGeos) {
                if (piece != null && isBeyoundBoundary(piece)) {
                    return SketchResultType.SketchBeyondBoundary.getValue();
                }
            }

            IGeometry polygon;
            // If an interceptor vetoes a later piece, the return leaves the earlier pieces saved
            // and recorded, but without the view update or the after-save interceptors.
            for (int i = 0; i < brokenPolygonGeos.size(); i++) {
                polygon = brokenPolygonGeos.get(i);
                if (polygon == null) {
                    continue;
                }

                if (isBeyoundBoundary(polygon)) {
                    // Every piece is checked before any save, so no earlier piece is saved here.
                    return SketchResultType.SketchBeyondBoundary.getValue();
                }

                // 创建几何
                insertDBDataRowArray.clear();
                saveRowArray.clear();
                DataRow dataRow = new DataRow(table.getTableName());

                dataRow.setGeometry(polygon);
                insertDBDataRowArray.add(dataRow);

                // 采集前拦截
                if (!beforeEditOperation(table, insertDBDataRowArray)) {
                    return SketchResultType.SketchBusinessCheckError.getValue();
                }
                // 采集后拦截
                if (!beforeEditOperation2(table, insertDBDataRowArray)) {
                    return SketchResultType.SketchBusinessCheckError.getValue();
                }

                beforeSaveEditOption(table, insertDBDataRowArray, saveRowArray);

                // Unlike the line and point branches, every row the interceptors return is saved,
                // and the original row is the fallback.
                if (saveRowArray.isEmpty()) {
                    saveRowArray.add(dataRow);
                }

                // 新增数据
                for (DataRow saveRow : saveRowArray) {
                    // pk_uid is set and then cleared at once, so each polygon row keeps its own
                    // id; PK_UID is written only when an earlier line save left pk_uid set.
                    if (pk_uid == null) {
                        saveRow.save();
                        pk_uid = saveRow.getId();
                        dataRows.add(saveRow);
                        pk_uid = null;
                    } else {
                        saveRow.setValue("PK_UID", pk_uid);
                        saveRow.save();
                        dataRows.add(saveRow);
                    }
                }
            }
        } else if (sketchGeometryType == SketchGeometryType.SketchSimplePoint) {
            GeoPoint gPoint;
            for (int i = 0; i < copyGeoPoints.length / 2; i++) {
                if (isBeyoundBoundary(createPointGeometry(i))) {
                    // Clearing here empties the caller's sketch list, because the field holds that
                    // same list.
                    geoPoints.clear();
                    return SketchResultType.SketchBeyondBoundary.getValue();
                }
            }
            // Each sketch point becomes a separate row. All points are checked against the
            // boundary first; other failures return early, and points already saved stay saved.
            for (int i = 0; i < copyGeoPoints.length / 2; i++) {
                gPoint = createPointGeometry(i);

                if (gPoint == null) {
                    geoPoints.clear();
                    return SketchResultType.SketchLineInvalid.getValue();
                }

                if (isBeyoundBoundary(gPoint)) {
                    geoPoints.clear();
                    return SketchResultType.SketchBeyondBoundary.getValue();
                }

                insertDBDataRowArray.clear();
                saveRowArray.clear();
                // 创建几何
                DataRow dataRow = new DataRow(table.getTableName());

                dataRow.setGeometry(gPoint);
                insertDBDataRowArray.add(dataRow);

                // 采集前拦截
                if (!beforeEditOperation(table, insertDBDataRowArray)) {
                    geoPoints.clear();
                    return SketchResultType.SketchBusinessCheckError.getValue();
                }
                // 采集后拦截
                if (!beforeEditOperation2(table, insertDBDataRowArray)) {
                    geoPoints.clear();
                    return SketchResultType.SketchBusinessCheckError.getValue();
                }

                beforeSaveEditOption(table, insertDBDataRowArray, saveRowArray);

                // As in the line branch, only the first interceptor row is saved; pk_uid is not
                // used, so each point keeps its own id.
                DataRow saveRow;
                if (saveRowArray.size() == 0) {
                    saveRow = dataRow;
                } else {
                    saveRow = saveRowArray.get(0);
                }

                saveRow.save();
                dataRows.add(saveRow);
            }
        }

        // Empty when nothing was saved, for example an empty sketch, or a polygon whose pieces all
        // became null after subtraction.
        if (dataRows.size() == 0) {
            return SketchResultType.SketchLineInvalid.getValue();
        } else {
            handleIfOutView(dataRows.get(0), true);
        }
        // 保存与更新数据后拦截的方法
        ArrayList<DataRow> afterDelDataRows = new ArrayList<DataRow>();
        // Passes every recorded row, including rows from earlier calls, together with an empty
        // delete list; the cast holds because the constructor creates an ArrayList.
        afterSaveEditOption(table, (ArrayList<DataRow>) dataRows, afterDelDataRows);

        return SketchResultType.SketchSuccessfull.getValue();
    }

    /**
     * If no attributed layer is found for this layer, no geometry counts as beyond the boundary.
     */
    private boolean isBeyoundBoundary(IGeometry gLine) {

        FeatureLayer attributedLayer = SketchPretreatment.getAttributedLayer(featureLayer, mapControl);
        if (attributedLayer == null) {
            return false;
        }
        boolean isBeyoundBoundary = SketchPretreatment.isBeyoundBoundary(gLine, attributedLayer);
        return isBeyoundBoundary;
    }

    /**
     * True selects the row after clearing the selection; false only clears it. A row without a
     * geometry leaves the map untouched, and any exception is passed to MapControl.saveError
     * rather than thrown.
     */
    private void handleIfOutView(DataRow dataRow, boolean isClear) {

        try {

            IGeometry geo = (IGeometry) dataRow.getGeometry();
            {
                if (geo == null)
                    return;
            }

            mapControl.getGeoMap().clearSelections();
            
            if (isClear) {
            	featureLayer.select(dataRow.getId());
            	mapControl.getGeoMap().onSelectionChanged();
            }

            Envelope env = mapControl.getGeoMap().getViewBound();
            Envelope envGeo = geo.getEnvelope();
            // A view of (0,0)-(10,10) and an envelope of (20,20)-(25,25) don't intersect, so the
            // map moves to the geometry; otherwise it just refreshes.
            if (!env.intersect(envGeo)) {
                mapControl.getGeoMap().moveTo(geo);
            } else {
                mapControl.getGeoMap().refreshAsync();
            }
        } catch (Exception e) {
        	MapControl.saveError(e);
        }
    }
    
    /**
     * Add-type check before the row is collected; false vetoes the row.
     */
    private boolean beforeEditOperation(Table table, ArrayList<DataRow> insertDBDataRowArray) {

        return EditInterceptorManager.getInstance().beforeEditOperation(table, insertDBDataRowArray,
                EditInterceptorBase.EditInterceptorType.InterceptorAdd);
    }

    private boolean beforeEditOperation2(Table table, ArrayList<DataRow> insertDBDataRowArray) {

        // The same list is passed as both row arguments.
        return EditInterceptorManager.getInstance().beforeEditOperation2(table, insertDBDataRowArray, insertDBDataRowArray,
                EditInterceptorBase.EditInterceptorType.InterceptorAdd);
    }

    private void beforeSaveEditOption(Table table, ArrayList<DataRow> insertDBDataRowArray, ArrayList<DataRow> saveRowArray) {

        // Autofill runs before the interceptors, so they see the filled fields and may add output
        // rows to saveRowArray.
        CommonAutoFillField.autoFillField(mapControl, table, insertDBDataRowArray, 0);

        EditInterceptorManager.getInstance().beforeSaveEditOption(table, insertDBDataRowArray, saveRowArray, this.belongGroup,
                EditInterceptorBase.EditInterceptorType.InterceptorAdd, null);
    }
    
    private void afterSaveEditOption(Table table, ArrayList<DataRow> saveRows, ArrayList<DataRow> deleteDataRows) {

        // Notifies add-type interceptors after saving, together with the owning operation group.
        EditInterceptorManager.getInstance().afterSaveEditOption(table, saveRows, deleteDataRows, this.belongGroup,
                EditInterceptorBase.EditInterceptorType.InterceptorAdd);
    }  
}
