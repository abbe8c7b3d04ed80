/*
 * Applies a reshape that changes one row's geometry and possibly the geometries of related rows,
 * as an undoable operation. doOperation runs auto-fill and the before-save interceptors with a
 * snapshot of the rows as they were before the reshape. It then saves or deletes each relevant row
 * according to its new geometry, saves the reshaped row and runs the after-save interceptors. undo
 * deletes the reshaped row, saves back a copy of the pre-reshape row with its old geometry and
 * restores the relevant rows' old geometries; redo reverses that. The two beforeEditOperation
 * methods return the interceptor manager's answer for the edit.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.transaction.IOperation;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ReshapeOperation implements IOperation {


    /**
     * Row holding the reshaped result; its geometry at construction becomes newGeometry, which
     * redo puts back before saving the row.
     */
    private DataRow originalDataRow;
    private MapControl mapControl;
    /**
     * Copy of preDataRow marked new; undo saves it back with oldGeometry and redo deletes it.
     */
    private DataRow oldDataRow;

    private DataRow preDataRow;

    //最原始的未修边的记录

    private IGeometry oldGeometry;
    private IGeometry newGeometry;
    /**
     * relevantRows, newGeometrys and oldGeometrys are matched by index. newGeometrys needs an
     * entry for every relevant row, and a null entry means that row is deleted.
     */
    private List<DataRow> relevantRows;
    private List<IGeometry> newGeometrys;
    /**
     * May be shorter than relevantRows, in which case undo deletes the extra rows; for example,
     * with three rows and two old geometries the third row is deleted.
     */
    private List<IGeometry> oldGeometrys;
    /**
     * Snapshot built lazily by getOriDataRows and reused on later calls.
     */
    private List<Object> oriDataRows;

    public ReshapeOperation(MapControl mapControl, DataRow preDataRow,
                            DataRow originalDataRow, IGeometry oldGeometry,
                            List<DataRow> relevantRows, List<IGeometry> newGeometrys, List<IGeometry> oldGeometrys) {
        this.mapControl = mapControl;
        this.preDataRow = preDataRow;
        this.oldDataRow = preDataRow.cloneThis();
        oldDataRow.setRowState(DataTypes.DataRowState.DataRowNew);
        this.originalDataRow = originalDataRow;
        this.newGeometry = (IGeometry) originalDataRow.getGeometry();
        this.oldGeometry = oldGeometry;
        this.relevantRows = relevantRows;
        this.oldGeometrys = oldGeometrys;
        this.newGeometrys = newGeometrys;
    }

    @Override
    public void undo() {
        try {
            originalDataRow.deleteInDB();
            oldDataRow.setGeometry(oldGeometry);
            // Geometries are assigned first, then rows with no old geometry are deleted, then the
            // rest are saved, and only after that is the pre-reshape copy saved.
            int index = 0;
            for (IGeometry iGeometry : oldGeometrys) {
                DataRow dataRow = relevantRows.get(index);
                dataRow.setGeometry(iGeometry);
                index++;
            }
            if (relevantRows.size() > index) {
                for (int i = index; i < relevantRows.size(); i++) {
                    relevantRows.get(i).deleteInDB();
                }
            }
            for (int i = 0; i < index; i++) {
                relevantRows.get(i).save();
            }
            oldDataRow.save();
            handleIfOutView((IGeometry) oldDataRow.getGeometry());
            afterReshapeUndoRedo(oldGeometry, ACTION_UNDO);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * Action codes passed to afterReshapeUndoRedo and stored as the last element of the
     * getOriDataRows list.
     */
    public static final int ACTION_UNDO = 0;
    public static final int ACTION_REDO = 1;
    public static final int ACTION_DO = 2;

    @Override
    public void redo() {
        try {
            oldDataRow.deleteInDB();
            originalDataRow.setGeometry(newGeometry);
            int index = 0;
            for (DataRow dataRow : relevantRows) {
                dataRow.setGeometry(newGeometrys.get(index));
                index++;
            }
            int i = 0;
            for (DataRow dataRow : relevantRows) {
                // A null new geometry deletes the row instead of saving it, matching doOperation.
                if (newGeometrys.get(i) == null) {
                    dataRow.deleteInDB();
                } else {
                    dataRow.save();
                }
                i++;
            }
            originalDataRow.save();
            handleIfOutView((IGeometry) originalDataRow.getGeometry());
            afterReshapeUndoRedo(newGeometry, ACTION_REDO);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * Hook called at the end of undo and redo with the geometry that now applies and ACTION_UNDO
     * or ACTION_REDO; it does nothing here, so a subclass can override it.
     */
    public void afterReshapeUndoRedo(IGeometry geometry, int action) {

    }

    @Override
    public void doOperation() {
        try {
            // Runs auto-fill and the before-save interceptors ahead of any database write, passing
            // the pre-reshape snapshot tagged with ACTION_DO.
            beforeSaveEditOption(relevantRows, getOriDataRows(ACTION_DO));
            int i = 0;
            for (DataRow dataRow : relevantRows) {
                if (newGeometrys.get(i) == null) {
                    dataRow.deleteInDB();
                } else {
                    dataRow.save();
                }
                i++;
            }

            originalDataRow.save();
            afterSaveEditOption(relevantRows);
            handleIfOutView((IGeometry) originalDataRow.getGeometry());
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * Collects the relevant rows plus the reshaped row and returns the interceptor manager's
     * answer for a modify edit on the reshaped row's table.
     */
    public boolean beforeEditOperation() {
        List iDataRows = new ArrayList<>();

        List<DataRow> relevantRows = this.relevantRows;
        if (relevantRows != null) {
            iDataRows.addAll(relevantRows);
        }
        iDataRows.add(originalDataRow);
        Table oriTable = DataManager.getInstance().getTable(originalDataRow.getTableName());
        return EditInterceptorManager.getInstance().beforeEditOperation(oriTable, iDataRows, EditInterceptorBase.EditInterceptorType.InterceptorModify);
    }

    /**
     * 操作之前的执行，包含了修边后的结果数据
     */
    public boolean beforeEditOperation2(List<DataRow> resultRows) {
        // Passes resultRows and the relevant-plus-reshaped list to the interceptor manager, and
        // logs the resultRows ids joined by commas; for example, ids a and b give a,b.
        MZLog.MZStabilityLog("执行修边beforeEditOperation2方法，表名[" + originalDataRow.getTableName() + "]");
        List iDataRowsBase = new ArrayList<>();
        List<DataRow> relevantRows = this.relevantRows;
        if (relevantRows != null) {
            iDataRowsBase.addAll(relevantRows);
        }
        iDataRowsBase.add(originalDataRow);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < resultRows.size(); i++) {
            sb.append(resultRows.get(i).getId());
            if (i != resultRows.size() -1){
                sb.append(",");
            }
        }

        MZLog.MZStabilityLog("执行修边前受影响的记录主键值:" + originalDataRow.getAutoIncrementField() + "[" + sb.toString() + "]");

        MZLog.MZStabilityLog("执行修边前受影响的记录数count = " + resultRows.size() + ", 修边后的结果记录数count=" + iDataRowsBase.size());

        Table oriTable = DataManager.getInstance().getTable(originalDataRow.getTableName());
        return EditInterceptorManager.getInstance().beforeEditOperation2(oriTable, resultRows, iDataRowsBase, EditInterceptorBase.EditInterceptorType.InterceptorModify);
    }

    /**
     * The reshaped row goes first, then the relevant rows. Auto-fill runs on that list before the
     * interceptors, and the delete list is passed empty.
     */
    private void beforeSaveEditOption(List<DataRow> relevantRows, List<Object> oriDataRows) {
        List<DataRow> saveDataRows = new ArrayList<>();
        List<DataRow> deleteDataRows = new ArrayList<>();

        saveDataRows.add(originalDataRow);
        if (relevantRows != null) {
            saveDataRows.addAll(relevantRows);
        }
        Table oriTable = DataManager.getInstance().getTable(originalDataRow.getTableName());
        CommonAutoFillField.autoFillField(mapControl, oriTable, saveDataRows, 3);
        EditInterceptorManager.getInstance().beforeSaveEditOption(oriTable,
                saveDataRows, deleteDataRows, null, EditInterceptorBase.EditInterceptorType.InterceptorModify, oriDataRows);
    }

    private void afterSaveEditOption(List<DataRow> relevantRows) {
        List<DataRow> saveDataRows = new ArrayList<>();
        List<DataRow> deleteDataRows = new ArrayList<>();

        saveDataRows.add(originalDataRow);
        if (relevantRows != null) {
            saveDataRows.addAll(relevantRows);
        }

        Table oriTable = DataManager.getInstance().getTable(originalDataRow.getTableName());
        EditInterceptorManager.getInstance().afterSaveEditOption(oriTable,
                saveDataRows, deleteDataRows, null, EditInterceptorBase.EditInterceptorType.InterceptorModify);
    }

    /**
     * Pans when the geometry's envelope lies outside the view bound, otherwise refreshes the map;
     * a null geometry does nothing.
     */
    private void handleIfOutView(IGeometry geo) {
        if (geo == null) {
            return;
        }
        if (!mapControl.getGeoMap().getViewBound().intersect(geo.getEnvelope())) {
            mapControl.getGeoMap().moveTo(geo);
        } else {
            mapControl.getGeoMap().refreshAsync();
        }
    }

    /**
     * 获取修边之前的数据
     */
    private List<Object> getOriDataRows(int action) {
        // The first call builds a copy of preDataRow with oldGeometry, then one copy of the
        // matching relevant row for each old geometry, then the action code last; later calls only
        // swap that last element. With two old geometries and ACTION_DO, the list is the copy, row
        // 0, row 1 and then 2.
        if (oriDataRows == null) {
            oriDataRows = new ArrayList<>();
            DataRow oldFeature = preDataRow.cloneThis();
            // 将原始的oldGeometry赋给新的要素
            oldFeature.setGeometry(oldGeometry);
            oriDataRows.add(oldFeature);

            int index = 0;
            for (IGeometry iGeometry : oldGeometrys) {
                // 将原始的要素 和 数据赋给新的要素
                DataRow dataRow = relevantRows.get(index);
                DataRow newDataRow = dataRow.cloneThis();
                newDataRow.setGeometry(iGeometry);
                oriDataRows.add(newDataRow);
                index++;
            }

            oriDataRows.add(action);
        } else {
            oriDataRows.remove(oriDataRows.size() - 1);
            oriDataRows.add(action);
        }

        return oriDataRows;
    }
}
