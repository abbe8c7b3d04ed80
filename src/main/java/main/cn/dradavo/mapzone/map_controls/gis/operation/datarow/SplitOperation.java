/*
 * Saves the result of splitting one feature row into several as an undoable operation on the data
 * tables. The constructor receives the row being split, the other rows the split produced, and the
 * geometries before and after, and clones the row so it can be restored later. doOperation runs
 * auto-fill and the split edit interceptors around saving the rows; undo deletes all split rows
 * and saves the clone with the old geometry; redo deletes that clone and saves the split rows
 * again, writing their ids into the handler's result info. Each path ends by moving or refreshing
 * the map, and exceptions go to MapControl.saveError.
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

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchSplitFeaureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

public class SplitOperation implements IOperation {
    private MapControl mapControl;
    /**
     * Rows the split produced besides preDataRow; this default list is replaced by the constructor
     * argument.
     */
    private List<DataRow> rows = new ArrayList<DataRow>();
    private DataRow preDataRow;
    /**
     * Snapshot of preDataRow taken at construction and marked as a new row, so undo can save it
     * after preDataRow has been deleted.
     */
    private DataRow oldDataRow;
    private IGeometry newGeometry;
    private IGeometry oldGeometry;
    /**
     * Built lazily by getOriDataRows and cached afterwards.
     */
    private List<Object> oriDataRows;
    private SketchSplitFeaureHandler splitHandler;

    public SplitOperation(MapControl mapControl, DataRow preDataRow, List<DataRow> rows, IGeometry newGeometry,
                          IGeometry oldGeometry, SketchSplitFeaureHandler splitHandler) {
        super();
        this.mapControl = mapControl;
        this.preDataRow = preDataRow;

        // Cloned before any save, so the clone holds the row's state at construction time.
        this.oldDataRow = preDataRow.cloneThis();
        oldDataRow.setRowState(DataTypes.DataRowState.DataRowNew);

        this.rows = rows;
        this.newGeometry = newGeometry;
        this.oldGeometry = oldGeometry;

        this.splitHandler = splitHandler;

    }

    @Override
    public void undo() {

        try {
            // Removes every split product, preDataRow included, before restoring the original
            // through the clone.
            for (DataRow item : rows) {
                item.deleteInDB();
            }
            preDataRow.deleteInDB();

            oldDataRow.setGeometry(oldGeometry);
            oldDataRow.save();

            handleIfOutView(oldGeometry);

            splitHandler.afterSketchUndo(null);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    @Override
    public void redo() {

        try {
            // 旧的删除，分割后的插入数据库
            oldDataRow.deleteInDB();
            // Undo deleted preDataRow, so it gets newGeometry back here before being saved again
            // below.
            preDataRow.setGeometry(newGeometry);

            SkecthEvent.SketchResultExtraInfo sketchResultExtraInfo =
                    (SkecthEvent.SketchResultExtraInfo) splitHandler.getSketchResultExtraInfo();
            // The extra info must be a String array with at least rows.size() + 2 slots: index 0
            // takes preDataRow's mzguid value, index 1 its id, and each split row's id follows in
            // order. With two new rows their ids land at 2 and 3, so the array needs length 4.
            String[] resultIds = (String[]) sketchResultExtraInfo.getSketchResultExtraInfo();

            resultIds[0] = preDataRow.getValue("mzguid");
            resultIds[1] = preDataRow.getId();

            int i = 2;
            for (DataRow item : rows) {
                // Each row is saved before its id is read, so the id written is that of the saved
                // record.
                item.save();
                resultIds[i] = item.getId();
                i++;
            }
            preDataRow.save();

            handleIfOutView(newGeometry);

            // Posted after the rows are saved, so listeners receive the ids written above.
            postUpdateAdjunct(sketchResultExtraInfo);
            splitHandler.afterSketchRedo(null);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    @Override
    public void doOperation() {

        try {
            // Interceptors get the full row list and the cached snapshot of the original before
            // anything is saved.
            beforeSaveEditOption(rows, preDataRow, getOriDataRows());

            for (DataRow item : rows) {
                item.save();
            }
            // preDataRow is saved after the new rows, the same order redo uses.
            preDataRow.save();

            afterSaveEditOption(rows, preDataRow);

            handleIfOutView((IGeometry) preDataRow.getGeometry());

        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 分割前调用编辑拦截器
     *
     * @return false则禁止分割
     */
    public boolean beforeEditOperation() {
        // Raw list handed to the interceptor: the split rows first, preDataRow last.
        ArrayList rows = new ArrayList<>();
        if (this.rows != null) {
            rows.addAll(this.rows);
        }
        rows.add(preDataRow);
        Table table = DataManager.getInstance().getTable(preDataRow.getTableName());
        return EditInterceptorManager.getInstance()
                .beforeEditOperation(table, rows, EditInterceptorBase.EditInterceptorType.InterceptorSplit);
    }

    /**
     * 分割前调用编辑拦截器，分别传入分割前和分割后的记录
     *
     * @return false则禁止分割
     */
    public boolean beforeEditOperation2() {
        MZLog.MZStabilityLog("执行分割beforeEditOperation2方法，表名[" + preDataRow.getTableName() + "]");
        // Unlike beforeEditOperation, the pre-split row is passed on its own as well as at the end
        // of the full list, so interceptors can compare before and after.
        List<DataRow> preRowList = new ArrayList<>();
        preRowList.add(preDataRow);
        MZLog.MZStabilityLog("分割受影响的记录主键值[" + preDataRow.getAutoIncrementField() + "=" + preDataRow.getId() + "]");

        ArrayList<DataRow> rows = new ArrayList<>();
        if (this.rows != null) {
            MZLog.MZStabilityLog("分割后产生新小班个数count=" + this.rows.size());
            rows.addAll(this.rows);
        }
        rows.add(preDataRow);

        Table table = DataManager.getInstance().getTable(preDataRow.getTableName());
        return EditInterceptorManager.getInstance()
                .beforeEditOperation2(table, preRowList, rows, EditInterceptorBase.EditInterceptorType.InterceptorSplit);
    }

    private void beforeSaveEditOption(List<DataRow> rows, DataRow preDataRow, List<Object> oriDataRows) {
        ArrayList<DataRow> rowList = new ArrayList<>();
        ArrayList<DataRow> deleteRowList = new ArrayList<>();
        if (rows != null) {
            rowList.addAll(rows);
        }
        rowList.add(preDataRow);
        Table table = DataManager.getInstance().getTable(preDataRow.getTableName());
        // Auto-fill runs on all rows, preDataRow included, before the interceptors see them.
        CommonAutoFillField.autoFillField(this.mapControl, table, rowList, 2);

        // deleteRowList is passed empty.
        EditInterceptorManager.getInstance().beforeSaveEditOption(table, rowList, deleteRowList, null,
                EditInterceptorBase.EditInterceptorType.InterceptorSplit, oriDataRows);
    }

    private void afterSaveEditOption(List<DataRow> rows, DataRow preDataRow) {
        ArrayList<DataRow> rowList = new ArrayList<>();
        ArrayList<DataRow> deleteRowList = new ArrayList<>();

        if (rows != null) {
            rowList.addAll(rows);
        }
        rowList.add(preDataRow);
        Table table = DataManager.getInstance().getTable(preDataRow.getTableName());
        EditInterceptorManager.getInstance().afterSaveEditOption(table, rowList, deleteRowList, null,
                EditInterceptorBase.EditInterceptorType.InterceptorSplit);
    }

    private void handleIfOutView(IGeometry geometry) {
        if (geometry == null)
            return;

        // If the geometry's envelope lies outside the current view bound, the map moves to it;
        // otherwise it only refreshes. A null geometry does neither.
        if (!this.mapControl.getGeoMap().getViewBound().intersect(geometry.getEnvelope())) {
            mapControl.getGeoMap().moveTo(geometry);
        } else {
            mapControl.getGeoMap().refreshAsync();
        }
    }

    private void postUpdateAdjunct(SkecthEvent.SketchResultExtraInfo e) {
        // Only info that already has a what value is forwarded; its what is overwritten with
        // "redo" before the event is posted.
        if (e.what == null)
            return;
        e.what = "redo";
        SkecthEvent event = new SkecthEvent(10);
        event.setSketchResultExtraInfo(e);
        EventBus.getDefault().post(event);
    }

    private List<Object> getOriDataRows() {
        // Built once: a clone of preDataRow carrying oldGeometry and marked deleted, describing
        // the row as it stood before the split. Later calls return the same list.
        if (oriDataRows == null) {
            oriDataRows = new ArrayList<>();
            DataRow oriDatarow = preDataRow.cloneThis();
            oriDatarow.setGeometry(oldGeometry);
            oriDatarow.setRowState(DataTypes.DataRowState.DataRowDeleted);
            oriDataRows.add(oriDatarow);
        }

        return oriDataRows;
    }

}
