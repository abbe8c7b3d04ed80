/*
 * Merges the selected polygons into the row whose id equals mergeid. Their geometries are unioned
 * and checked against the layer boundary and any topology layers, then saved on that row, while
 * every other selected row is deleted. EditInterceptorManager hooks run before the union is
 * accepted and around the save, and they share the group field. The result is pushed as one
 * OperationGroup onto the undo/redo manager; a failed check returns an EditResultType instead.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.CommonAutoFillField;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.MergeOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class EditMergeFeatureHandler implements IEditHandler {

    private MapControl mapControl;
    private String mergeid;
    //原始datarow的拷贝（含几何拷贝）
    private List<Object> oriDataRowsCopy;
    /**
     * Assigned in afterEditFinished before beforeSaveEditOption and afterSaveEditOption pass it to
     * the interceptors, so those helpers must run only after that assignment.
     */
    private OperationGroup group;

    public EditMergeFeatureHandler(MapControl mapControl, String mergeid) {
        this.mapControl = mapControl;
        this.mergeid = mergeid;
    }

    /**
     * The copies are taken before any geometry is replaced, and they are handed to MergeOperation
     * and the save interceptors as the rows before the merge.
     */
    private List<DataRow> cloneRows(List<DataRow> rows) {
        List<DataRow> copyRows = new ArrayList<DataRow>();
        for (DataRow row : rows) {
            DataRow r = row.cloneThis();
            r.setGeometry(row.getGeometry());
            copyRows.add(r);
        }
        return copyRows;
    }

    @Override
    public boolean beforeEditCancel() {
        return false;
    }

    @Override
    public boolean beforeEditFinish() {
        return false;
    }

    public void setMergeid(String mergeid) {
        this.mergeid = mergeid;
    }

    @Override
    public EditResultType afterEditFinished() {

        List<DataRow> dataRows = mapControl.getGeoMap().getSelectDataRows();
        if (dataRows == null) return EditResultType.EditDataInvalid;
        //clone row
        List<DataRow> copyRows = cloneRows(dataRows);

        // Fewer than two rows gives EditDataInvalid, as a null selection does; so does a selection
        // whose rows are not connected.
        if (dataRows.size() < 2) {
            return EditResultType.EditDataInvalid;
        }
        // 1、判断图斑是否相连接
        if (!SketchPretreatment.isConnected(dataRows)) {
            return EditResultType.EditDataInvalid;
        }
        // 2、多边形Union
        String tableName = dataRows.get(0).getTableName();
        // mainRow starts as an empty row of the first row's table and is swapped for a clone of
        // the matching row. With no match, the empty row carries the union through the checks, and
        // unless an interceptor rejects it first, the edit ends with EditDataInvalid at the group
        // check.
        DataRow mainRow = new DataRow(tableName);
        IGeometry geo = null;
        // Geometries are folded in selection order: with rows A, B and C, geo becomes A, then
        // Union(A, B), then Union of that with C.
        for (int i = 0; i < dataRows.size(); i++) {
            DataRow row = dataRows.get(i);
            // A null mergeid matches no row, since equals(null) is false.
            if (row.getId().equals(mergeid)) {
                mainRow = row.cloneThis();
            }
            IGeometry targetGeo = (IGeometry) row.getGeometry();
            if (i == 0) {
                geo = targetGeo;
            } else {
                geo = SpatialAnylize.Union(geo, targetGeo);
            }
        }
        Table table = DataManager.getInstance().getTable(tableName);
        FeatureLayer layer = SketchPretreatment.getAttributedLayer(table, mapControl);
        // 判断是否未知是否超过边界范围
        if (layer != null) {
            if (SketchPretreatment.isBeyoundBoundary(geo, layer)) {
                return EditResultType.EditBeyondBoundary;
            }

        }
        //执行合并操作的例行拦截操作
        final ArrayList<DataRow> rows = new ArrayList<DataRow>();
        // rows holds only mainRow with the union for the two pre-checks and is cleared afterwards
        // so the save step can reuse it; outRows is not filled here but is passed to
        // beforeSaveEditOption and read back afterwards.
        ArrayList<DataRow> outRows = new ArrayList<DataRow>();
        mainRow.setGeometry(geo);
        rows.add(mainRow);
        if (!beforeEditOperation(table, rows)) {
            return EditResultType.EditBusinessError;
        }
        // The second pass sees both the original selection and the one-row list carrying the
        // union.
        if (!beforeEditOperation2(table, dataRows, rows)) {
            return EditResultType.EditBusinessError;
        }
        rows.clear();


        // Only the row matching mergeid survives. Every other selected row is collected in the
        // loop and, once the loop succeeds, has its geometry cleared and is deleted from the database.
        group = null;
        List<DataRow> deleteRows = new ArrayList<DataRow>();
        for (int i = 0; i < dataRows.size(); i++) {
            DataRow row = dataRows.get(i);

            // Only the matching row creates the group, so the later null check on group tells
            // whether any row matched.
            if (row.getId().equals(mergeid)) {
                List<DataRow> saveDataRows = new ArrayList<>();
                row.setGeometry(geo);
                group = new OperationGroup();
                rows.add(row);
                // 3.本图斑编辑层拓扑不能压盖本图斑编辑层
                List<String> topoTableNames = SketchPretreatment.getTopologyToOtL(DataManager
                        .getInstance().getTable(row.getTableName()));
                // Each topology layer found on the map is cut out of the union in turn, and
                // missing layers are skipped. A null result returns EditTOPOLOGYTOOTLError before
                // anything is saved or deleted.
                if (topoTableNames.size() > 0) {
                    IGeometry leftGeom = (IGeometry) row.getGeometry();
                    FeatureLayer rightGeomLayer = null;
                    for (String topoTableName : topoTableNames) {
                        rightGeomLayer = this.mapControl.getGeoMap().getFeatureLayerByTableName(topoTableName);
                        if (rightGeomLayer == null) {
                            continue;
                        }

                        leftGeom = SketchPretreatment.PolygonTopoDifferenceByEnv(leftGeom,
                                rightGeomLayer);
                    }
                    if (leftGeom == null) {
                        return EditResultType.EditTOPOLOGYTOOTLError;
                    }
                    // The result is split into parts: the first stays on the merged row, and each
                    // further part becomes a new row of the same table with a random mzguid. For
                    // example, two parts give the merged row plus one new row, and both go to
                    // saveDataRows.
                    List<IGeometry> list = SpatialAnylize.simplify(leftGeom);
                    for (int j = 0; j < list.size(); j++) {
                        if (j == 0) {
                            row.setGeometry(list.get(j));
                            saveDataRows.add(row);

                        } else {
                            DataRow newRow = new DataRow(row.getTableName());
                            newRow.setGeometry(list.get(j));
                            newRow.setValue("mzguid", UUID.randomUUID().toString());
                            saveDataRows.add(newRow);
                            rows.add(newRow);
                        }
                    }
                }
                // Autofill and the save interceptors run on rows, which holds the merged row and
                // any split rows; if outRows comes back non-empty, its first entry replaces row
                // for the no-topology path below.
                beforeSaveEditOption(table, rows, outRows, copyRows);
                if (outRows.size() != 0) {
                    row = outRows.get(0);
                }
                // Without topology tables, saveDataRows is still empty here, so row becomes its
                // only entry.
                if (topoTableNames.size() == 0) {
                    saveDataRows.add(row);
                }
                // MergeOperation pairs the pre-merge copies with the rows being saved, and each
                // saved row is written to the database at once, before the group reaches the
                // undo/redo manager.
                group.addOperation(new MergeOperation(mapControl, copyRows, saveDataRows));
                for (DataRow dataRow : saveDataRows) {
                    dataRow.save();
                }
                // The after-save interceptors get outRows, so they are skipped when it is still
                // empty.
                afterSaveEditOption(table, outRows, new ArrayList<DataRow>());
            } else {
                deleteRows.add(row);
            }
        }
        if (group == null) {
            return EditResultType.EditDataInvalid;
        }
        for (DataRow deleteRow : deleteRows) {
            deleteRow.setGeometry(null);
            deleteRow.deleteInDB();
        }
        mapControl.getGeoMap().getUndoRedoManager().doOperation(group);
        MZLog.MZStabilityLog("执行合并操作结束，合并成功");
        return EditResultType.EditSuccessfull;
    }

    private boolean beforeEditOperation(Table table, List<DataRow> sketchObjects) {
        return EditInterceptorManager.getInstance().beforeEditOperation(table, sketchObjects,
                EditInterceptorBase.EditInterceptorType.InterceptorMerge);
    }

    private boolean beforeEditOperation2(Table table, List<DataRow> sketchObjects, List<DataRow> currentSelectObjects) {
        return EditInterceptorManager.getInstance().beforeEditOperation2(table, sketchObjects, currentSelectObjects,
                EditInterceptorBase.EditInterceptorType.InterceptorMerge);
    }

    private void beforeSaveEditOption(Table table,
                                      ArrayList<DataRow> dataRows,
                                      ArrayList<DataRow> sketchObjects,
                                      List<DataRow> oridataRows) {
        if (dataRows == null || dataRows.isEmpty()) return;
        // Autofill receives the fixed argument 1, and the interceptor also gets the shared group
        // and the deep copies of the pre-merge rows.
        CommonAutoFillField.autoFillField(mapControl, table, dataRows, 1);
        EditInterceptorManager.getInstance().beforeSaveEditOption(table, dataRows, sketchObjects,
                group, EditInterceptorBase.EditInterceptorType.InterceptorMerge, getOriDataRows(oridataRows));
    }

    private void afterSaveEditOption(Table table,
                                     ArrayList<DataRow> dataRows,
                                     ArrayList<DataRow> sketchObjects) {
        if (dataRows == null || dataRows.isEmpty()) return;
        EditInterceptorManager.getInstance().afterSaveEditOption(table, dataRows, sketchObjects,
                group, EditInterceptorBase.EditInterceptorType.InterceptorMerge);
    }

    private List<Object> getOriDataRows(List<DataRow> oriDataRows) {
        // The copies are built on the first call only, each with a cloned geometry; later calls
        // return the cached list and ignore their argument.
        if (this.oriDataRowsCopy == null) {
            this.oriDataRowsCopy = new ArrayList<Object>();

            for (DataRow row : oriDataRows) {
                DataRow tempRow = row.cloneThis();
                tempRow.setGeometry(((IGeometry) row.getGeometry()).Clone());
                this.oriDataRowsCopy.add(tempRow);
            }
        }
        return this.oriDataRowsCopy;
    }


    @Override
    public boolean afterEditCanceled() {
        return false;
    }

    @Override
    public boolean beforeEditRedo() {
        return false;
    }

    @Override
    public boolean beforeEditUndo() {
        return false;
    }

    @Override
    public boolean afterEditUndo() {
        return false;
    }

    @Override
    public boolean afterEditRedo() {
        return false;
    }
}
