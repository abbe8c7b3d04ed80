/*
 * Creates new features in a target layer from a copied geometry or row, as one undoable add. The
 * constructors clone the source geometry and reproject it into the layer's coordinate system. The
 * work is done by createDataRowLayer, which callers invoke themselves. Static settings shared by
 * every instance steer it: isCreate chooses between cutting the single selected feature into
 * pieces and saving one copied geometry, copytype decides whether attributes are copied, and
 * ignoreList plus an optional CopyListen pick the fields. Saved rows collect in dataRows, which
 * undo deletes and redo saves again.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/*图形 复制粘帖*/
public class CopyLayerOperation implements IOperation {
    /**
     * Clone of the source geometry, already in the target layer's coordinate system.
     */
    private IGeometry igeometry;
    /**
     * Source row whose attributes may be copied; it stays null with the geometry-only constructor,
     * so attribute copying then does nothing.
     */
    private DataRow row;
    private FeatureLayer featureLayer;
    private List<DataRow> dataRows;
    private MapControl mapControl;
    private SketchGeometryType sketchGeometryType;
    /**
     * Equals the target layer's coordinate system once construction is done.
     */
    private CoordinateSystem pointCoordinateSystem;
    private OperationGroup belongGroup;
    /**
     * Static, so one setting applies to every instance; true takes the split-the-selected-feature
     * branch of createDataRowLayer.
     */
    public static boolean isCreate = false;
    public static int copytype;// 2.表示复制字段和几何对象，其他值只复制几何对象
    /**
     * Field names that are never copied, matched without regard to case; every constructor call
     * appends the default names to this shared list.
     */
    public static ArrayList<String> ignoreList = new ArrayList<>();
    /**
     * Id of the row saved by the first non-isCreate call. Once set, a later call writes it into
     * PK_UID instead of copying attributes.
     */
    private String pk_uid;
    /**
     * Optional shared hook that can choose the fields to copy between two tables.
     */
    private static CopyListen copyListen;


    // igeometry 复制的几何对象
    // featureLayer 被赋值图层
    public CopyLayerOperation(MapControl controlLayer, IGeometry igeometry,
                              FeatureLayer featureLayer, SketchGeometryType sketchGeometryType, OperationGroup belongGroup) {
        super();
        this.mapControl = controlLayer;
        // Cloning keeps the transform below from changing the caller's geometry.
        this.igeometry = igeometry.Clone();
        this.pointCoordinateSystem = igeometry.getCoordinateSystem();
        CoordinateSystem targetCoordinateSystem = featureLayer.getCoordinateSystem();
        // Coordinate systems are compared by reference, so only a different object triggers
        // reprojection.
        if (this.pointCoordinateSystem != targetCoordinateSystem) {
            CoordinateSystem.getTransformer(pointCoordinateSystem, targetCoordinateSystem)
                    .transform(this.igeometry);
            this.pointCoordinateSystem = targetCoordinateSystem;
        }
        this.featureLayer = featureLayer;
        this.sketchGeometryType = sketchGeometryType;
        dataRows = new ArrayList<>();
        this.belongGroup = belongGroup;
        initIgnoreList();
    }

    // row 复制的图形数据
    // featureLayer 被赋值图层
    public CopyLayerOperation(MapControl controlLayer,
                              DataRow row, FeatureLayer featureLayer, SketchGeometryType sketchGeometryType, OperationGroup belongGroup) {
        super();
        this.mapControl = controlLayer;
        // The geometry comes from the row and is cloned for the same reason as in the other
        // constructor.
        this.igeometry = ((IGeometry) row.getGeometry()).Clone();
        this.row = row;
        this.pointCoordinateSystem = ((IGeometry) row.getGeometry()).getCoordinateSystem();
        CoordinateSystem targetCoordinateSystem = featureLayer.getCoordinateSystem();
        if (this.pointCoordinateSystem != targetCoordinateSystem) {
            CoordinateSystem.getTransformer(pointCoordinateSystem, targetCoordinateSystem)
                    .transform(igeometry);
            this.pointCoordinateSystem = targetCoordinateSystem;
        }
        this.featureLayer = featureLayer;
        dataRows = new ArrayList<>();
        this.sketchGeometryType = sketchGeometryType;
        this.belongGroup = belongGroup;
        initIgnoreList();
    }

    public static void setCopyListen(CopyListen copyListen) {
        CopyLayerOperation.copyListen = copyListen;
    }

    /**
     * Lets callers choose which fields are copied from one table to another.
     */
    public interface CopyListen {

        ArrayList<StructField> getCopyFields(String fromTableName, String toTableName);

    }

    @Override
    public void undo() {
        try {
            if (dataRows != null) {
                int size = dataRows.size();
                // Nothing is deleted or shown when no row was created.
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        dataRows.get(i).deleteInDB();
                    }
                    // false leaves the selection cleared after the rows are removed.
                    handleIfOutView(dataRows.get(0), false);
                }
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }

    }

    @Override
    public void redo() {
        try {
            if (dataRows != null) {
                for (DataRow row : dataRows) {
                    row.save();
                }
                // Unlike undo, redo selects the first row again.
                handleIfOutView(dataRows.get(0), true);
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }


    @Override
    public void doOperation() {
        // 单独方法处理
    }

    // 保存数据
    public int createDataRowLayer() {
        // Returns a SketchResultType value: SketchSuccessfull after saving, SketchLineInvalid when
        // the cut left no row, and SketchBusinessCheckError when an interceptor rejects the add.
        // With isCreate set and anything other than exactly one selected feature, nothing is saved
        // and success is returned.
        if (isCreate) {
            ArrayList<DataRow> list = new ArrayList<>();
            ArrayList<DataRow> resultRows = new ArrayList<>();
            List<IGeometry> geometries = new ArrayList<>();
            Table table = featureLayer.getTable();
            String tableName = table.getTableName();
            List<MapSelectedObject> mapSelectedObjects = mapControl.getGeoMap().getMapSelectedObjects();
            // Only a single selected feature serves as the source, and its geometry, not
            // igeometry, is what gets cut and saved.
            if (mapSelectedObjects.size() == 1) {
                MapSelectedObject mapSelectedObject = mapSelectedObjects.get(0);
                DataRow selectedRow = mapSelectedObject.getDataRow();
                IGeometry mergeGeometry = (IGeometry) selectedRow.getGeometry();
                if (mergeGeometry != null) {
                    // Unless topology is disabled for the table, parts that overlap existing
                    // features of the target layer are removed first.
                    if (!SketchPretreatment.isTopologyDisable(table)) {
                        mergeGeometry = PolygonTopoDifferenceByEnv(mergeGeometry);
                    }
                    // The geometry is then differenced against each listed table that has a loaded
                    // layer on the map; names with no layer are skipped.
                    for (String tableToUnion : SketchPretreatment.getTopologyToOtL(table)) {
                        FeatureLayer featureLayer = mapControl.getGeoMap().getFeatureLayerByTableName(tableToUnion);
                        if (featureLayer != null) {
                            mergeGeometry = SketchPretreatment.PolygonTopoDifferenceByEnv(mergeGeometry, featureLayer);
                        }
                    }
                    if (mergeGeometry != null) {
                        // 提取单独的面
                        geometries.addAll(SpatialAnylize.simplify(mergeGeometry));

                        // simplify splits what remains into separate pieces, and each piece
                        // becomes its own new row; a cut that leaves two disjoint polygons yields
                        // two rows.
                        for (int i = 0; i < geometries.size(); i++) {
                            // Cleared on each pass so auto-fill and the interceptors see only the
                            // current new row.
                            list.clear();
                            IGeometry curGeometry = geometries.get(i);
                            DataRow dataRowsIgnored = new DataRow(tableName);
                            dataRowsIgnored.setGeometry(curGeometry);
                            //copytype 不为 2 时只复制几何对象
                            if (copytype == 2) {
                                if (row != null) {
                                    Table toTable = DataManager.getInstance().getTable(tableName);
                                    List<StructField> allStructFieldList = toTable.getStructFields();
                                    // Uses the listener's fields or, failing that, all fields of
                                    // the source table.
                                    ArrayList<StructField> copeyFields = getCopyFields(row.getTableName(), tableName);
                                    for (int i1 = 0; i1 < copeyFields.size(); i1++) {
                                        String fromName = copeyFields.get(i1).sFieldName;
                                        DataTypes.FieldType fromType = copeyFields.get(i1).dataType;
                                        if (isInIgnore(fromName)) {
                                            continue;
                                        }
                                        for (int i2 = 0; i2 < allStructFieldList.size(); i2++) {
                                            String toName = allStructFieldList.get(i2).sFieldName;
                                            DataTypes.FieldType toType = allStructFieldList.get(i2).dataType;
                                            // A value is copied only when a target field has the
                                            // same name and the same type text: NAME TEXT copies
                                            // to NAME TEXT but not to NAME INTEGER. The value is
                                            // read from the source row under that name.
                                            if (fromName.equals(toName)
                                                    && fromType.toString().equals(toType.toString())) {
                                                dataRowsIgnored.setValue(toName, row.getValue(toName));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            list.add(dataRowsIgnored);

                            beforeSaveEditOption(table, list, resultRows);
                            // Each piece is saved before the next one is built.
                            dataRowsIgnored.save();
                            dataRows.add(dataRowsIgnored);
                        }
                    }
                }
                // If the cut removed everything, no row exists and the call reports an invalid
                // result.
                if (dataRows.size() == 0) {
                    return SketchResultType.SketchLineInvalid.getValue();
                }
                handleIfOutView(dataRows.get(0), true);
                // Interceptors are told about all created rows at once, after every piece is
                // saved.
                afterSaveEditOption(table, (ArrayList<DataRow>) dataRows, new ArrayList<DataRow>());
            }

        } else {

            ArrayList<DataRow> list = new ArrayList<>();
            ArrayList<DataRow> resultRows = new ArrayList<>();
            Table table = featureLayer.getTable();
            list.clear();
            resultRows.clear();
            String tableName = table.getTableName();
            DataRow dataRow = new DataRow(tableName);
            dataRow.setGeometry(igeometry);

            list.add(dataRow);
            // Both interceptor checks run before anything is filled or saved; if either rejects,
            // the copy stops.
            if (!beforeEditOperation(table, list)) {
                return SketchResultType.SketchBusinessCheckError.getValue();
            }

            if (!beforeEditOperation2(table, list)) {
                return SketchResultType.SketchBusinessCheckError.getValue();
            }

            beforeSaveEditOption(table, list, resultRows);
            // When interceptors supply replacement rows, the first one is saved instead of the row
            // built here.
            if (resultRows.size() != 0) {
                dataRow = resultRows.get(0);
            }
            // On a repeat call after a first save, the earlier id is reused as PK_UID and
            // attributes are not copied again.
            if (pk_uid != null) {
                dataRow.setValue("PK_UID", pk_uid);
                dataRow.save();
            } else {
                if (copytype == 2) {
                    if (row != null) {
                        Table toTable = DataManager.getInstance().getTable(tableName);
                        List<StructField> allStructFieldList = toTable.getStructFields();
                        ArrayList<StructField> copeyFields = getCopyFields(row.getTableName(), tableName);
                        for (int i = 0; i < copeyFields.size(); i++) {
                            String fromName = copeyFields.get(i).sFieldName;
                            DataTypes.FieldType fromType = copeyFields.get(i).dataType;
                            if (isInIgnore(fromName)) {
                                continue;
                            }
                            for (int i1 = 0; i1 < allStructFieldList.size(); i1++) {
                                String toName = allStructFieldList.get(i1).sFieldName;
                                DataTypes.FieldType toType = allStructFieldList.get(i1).dataType;
                                if (fromName.equals(toName)
                                        && fromType.toString().equals(toType.toString())) {
                                    dataRow.setValue(toName, row.getValue(toName));
                                    break;
                                }
                            }
                        }
                    }
                }
                dataRow.save();
                // Remembers the new id for later calls on this instance.
                pk_uid = dataRow.getId();
            }

            dataRows.add(dataRow);
            if (dataRows.size() == 0) {
                return SketchResultType.SketchLineInvalid.getValue();
            }
            // The new feature is selected and brought into view before interceptors get the
            // after-save notice.
            handleIfOutView(dataRows.get(0), true);
            afterSaveEditOption(table, (ArrayList<DataRow>) dataRows, new ArrayList<DataRow>());
        }
        return SketchResultType.SketchSuccessfull.getValue();
    }

    /**
     * Queries the target layer by the new geometry's envelope and skips features without geometry.
     * If any remain, it returns the polygon difference of the new geometry against all of them;
     * otherwise it returns the geometry unchanged.
     */
    private IGeometry PolygonTopoDifferenceByEnv(IGeometry mergeGeometry) {
        Envelope e = mergeGeometry.getEnvelope();
        QueryFilter queryFilter = new QueryFilter("", "", e, -1.0);
        // 查询当前图层范围内的要素
        IFeatureCursor rendererQuery = featureLayer.getFeatureClass().rendererQuery(queryFilter, null);
        if (rendererQuery != null) {
            IFeature nextFeature = rendererQuery.getNext();
            List<IGeometry> NewGeometry = new ArrayList<>();
            List<IGeometry> OldGeometry = new ArrayList<>();
            NewGeometry.add(mergeGeometry);

            while (nextFeature != null) {
                IGeometry otherGeometry = nextFeature.getGeometry();
                if (otherGeometry == null) {
                    nextFeature = rendererQuery.getNext();
                    continue;
                }
                OldGeometry.add(otherGeometry);
                nextFeature = rendererQuery.getNext();
            }
            // The cursor is closed only after every feature has been read.
            rendererQuery.close();
            if (OldGeometry.size() > 0) {
                mergeGeometry = SpatialAnylize.PolygonTopoDifference(NewGeometry, OldGeometry);
            }
        }
        return mergeGeometry;
    }

    private ArrayList<StructField> getCopyFields(String fromTableName, String toTableName) {
        ArrayList<StructField> list = new ArrayList<>();
        // A null or empty answer from the listener falls back to every field of the source table.
        if (copyListen != null) {
            list = copyListen.getCopyFields(fromTableName, toTableName);
        }
        if (list == null || list.isEmpty()) {
            Table fromTable = DataManager.getInstance().getTable(fromTableName);
            list = fromTable.getStructFields();
        }
        return list;
    }

    // 判断字段是否存在忽略列表中
    private boolean isInIgnore(String name) {
        // Comparison ignores case, so PK_UID matches pk_uid.
        for (int i = 0; i < ignoreList.size(); i++) {
            if (ignoreList.get(i).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private boolean isBeyoundBoundary(IGeometry unionGeometry) {
        FeatureLayer splitLayer = SketchPretreatment.getAttributedLayer(this.featureLayer, this.mapControl);
        if (splitLayer != null) {
            return SketchPretreatment.isBeyoundBoundary(unionGeometry, splitLayer);
        }
        return false;
    }

    /**
     * Returns early without clearing the selection when the row has no geometry. Otherwise it
     * selects the row if asked, then pans when the geometry is outside the view and refreshes when
     * it is inside.
     */
    private void handleIfOutView(DataRow row, boolean selectedMode) {
        IGeometry geometry = (IGeometry) row.getGeometry();
        if (geometry == null) {
            return;
        }
        mapControl.getGeoMap().clearSelections();
        if (selectedMode) {
            featureLayer.select(row.getId());
            mapControl.getGeoMap().onSelectionChanged();
        }
        if (!mapControl.getGeoMap().getViewBound().intersect(geometry.getEnvelope())) {
            mapControl.getGeoMap().moveTo(geometry);
        } else {
            mapControl.getGeoMap().refreshAsync();
        }
    }

    private boolean beforeEditOperation(Table table, ArrayList<DataRow> list) {
        return EditInterceptorManager.getInstance().beforeEditOperation(table, list, EditInterceptorBase.EditInterceptorType.InterceptorAdd);
    }

    private boolean beforeEditOperation2(Table table, ArrayList<DataRow> list) {
        // The same list is passed as both row arguments.
        return EditInterceptorManager.getInstance().beforeEditOperation2(table, list, list, EditInterceptorBase.EditInterceptorType.InterceptorAdd);
    }

    private void beforeSaveEditOption(Table table, ArrayList<DataRow> rows, ArrayList<DataRow> rowsIgnored) {

        // Type 0 runs every auto-fill step, including auto-increase numbering.
        CommonAutoFillField.autoFillField(mapControl, table, rows,0);
        EditInterceptorManager.getInstance().beforeSaveEditOption(table, rows, rowsIgnored, belongGroup, EditInterceptorBase.EditInterceptorType.InterceptorAdd, null);
    }

    private void afterSaveEditOption(Table table, ArrayList<DataRow> rows, ArrayList<DataRow> rowsIgnored) {
        EditInterceptorManager.getInstance().afterSaveEditOption(table, rows, rowsIgnored, belongGroup, EditInterceptorBase.EditInterceptorType.InterceptorAdd);
    }


    /**
     * Adds the five default names that field copying always skips; they are appended again each
     * time an instance is built.
     */
    private void initIgnoreList() {
        ignoreList.add("pk_uid");
        ignoreList.add("mzguid");
        ignoreList.add("mzlengh");
        ignoreList.add("mzarea");
        ignoreList.add("geometry");
    }

    /**
     * Names added here stay in the shared list for all later copies.
     */
    public static void addIgnoreStr(String name) {
        ignoreList.add(name);
    }

    /**
     * Shared by all instances and read each time createDataRowLayer runs.
     */
    public static void setCopyType(int type) {
        copytype = type;
    }

    public static void setIsCreate(boolean create) {
        isCreate = create;
    }
}
