/*
 * Applies a split that adds new rows from one feature, as an undoable operation. doOperation runs
 * the split interceptors with a snapshot of the feature before the split, saves the new rows and
 * then preDataRow, and runs the after-save interceptors. undo deletes the new rows and preDataRow,
 * then saves back a copy of the feature with its old geometry. redo deletes that copy, gives
 * preDataRow newGeometry, saves all the rows again and fills the split handler's extra info. Both
 * undo and redo finish by calling the handler's matching after-sketch method.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchSelectSplitFeaureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

public class SelectSplitOperation implements IOperation {

    private MapControl mapControl;
    /**
     * Copy of preDataRow marked new; it is saved back with oldGeometry in undo and deleted in
     * redo.
     */
    private DataRow oldDataRow;
    /**
     * Row saved after the new rows in doOperation and redo; redo gives it newGeometry first.
     */
    private DataRow preDataRow;
    private IGeometry oldGeometry;
    private IGeometry newGeometry;
    private List<DataRow> rows = new ArrayList<DataRow>();// split new dataRow
    private SketchSelectSplitFeaureHandler splitHandler;

    //选中分割新增要素之前的要素集合（oldDataRow记录的剩余要素集合，oldGeometry)
    private List<Object> oriDataRows;

    public SelectSplitOperation(MapControl mapControl, DataRow preDataRow, List<DataRow> rows,
                                IGeometry newGeometry, IGeometry oldGeometry, SketchSelectSplitFeaureHandler splitHandler) {
        this.mapControl = mapControl;
        this.preDataRow = preDataRow;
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
            // delete new Features
            for (DataRow dataRow : rows) {
                dataRow.deleteInDB();
            }
            // Deleted before the copy is saved, so only the copy with oldGeometry remains.
            preDataRow.deleteInDB();

            oldDataRow.setGeometry(oldGeometry);
            oldDataRow.save();
            // Pans to the restored old geometry before the handler's undo callback runs.
            handleIfOutView(oldGeometry);
            splitHandler.afterSketchUndo(null);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    @Override
    public void redo() {
        try {
            //删除原始要素
            oldDataRow.deleteInDB();
            //添加新增要素
            preDataRow.setGeometry(newGeometry);
            SkecthEvent.SketchResultExtraInfo resultExtraInfo = (SkecthEvent.SketchResultExtraInfo) splitHandler.getSketchResultExtraInfo();
            // The extra info must be a String array with at least two slots: slot 0 gets
            // preDataRow's mzguid value and slot 1 gets its id, before any row is saved.
            String[] extra = (String[]) resultExtraInfo.getSketchResultExtraInfo();
            extra[0] = preDataRow.getValue("mzguid");
            extra[1] = preDataRow.getId();

            for (DataRow dataRow : rows) {
                dataRow.save();
            }
            preDataRow.save();

            handleIfOutView(newGeometry);
            //设置redo标识
            postUpdateAdjunct(resultExtraInfo);
            splitHandler.afterSketchRedo(null);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    @Override
    public void doOperation() {
        try {
            beforeSaveEditOption(rows, preDataRow, getOriDataRows());
            // New rows are saved before preDataRow, the same order used in the interceptor lists.
            for (DataRow dataRow : rows) {
                dataRow.save();
            }
            preDataRow.save();
            afterSaveEditOption(rows, preDataRow);
            handleIfOutView((IGeometry) preDataRow.getGeometry());
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    /**
     * 执行操作之前
     */
    public boolean beforeEditOperation() {
        // Asks the interceptor manager about a split edit, using the new rows plus preDataRow.
        List iDataRows = new ArrayList<>();

        List<DataRow> relevantRows = this.rows;
        if (relevantRows != null) {
            iDataRows.addAll(relevantRows);
        }
        iDataRows.add(preDataRow);
        Table oriTable = DataManager.getInstance().getTable(preDataRow.getTableName());
        return EditInterceptorManager.getInstance().beforeEditOperation(oriTable, iDataRows, EditInterceptorBase.EditInterceptorType.InterceptorSplit);
    }

    /**
     * 执行操作之前2
     */
    public boolean beforeEditOperation2() {
        // preDataRow is the only original row, and it also appears last in the result list after
        // the new rows.
        List<DataRow> oriDataRows = new ArrayList<>();
        oriDataRows.add(preDataRow);

        List resultDataRows = new ArrayList<>();
        List<DataRow> relevantRows = this.rows;
        if (relevantRows != null) {
            resultDataRows.addAll(relevantRows);
        }
        resultDataRows.add(preDataRow);
        Table oriTable = DataManager.getInstance().getTable(preDataRow.getTableName());
        return EditInterceptorManager.getInstance().beforeEditOperation2(oriTable, oriDataRows, resultDataRows, EditInterceptorBase.EditInterceptorType.InterceptorSplit);
    }

    /**
     * 执行操作之前
     */
    private void beforeSaveEditOption(List<DataRow> relevantRows, DataRow preDataRow, List<Object> oriDataRows) {
        // New rows come first and preDataRow last. Auto-fill runs over them before the
        // interceptors, and the delete list is passed empty.
        List<DataRow> saveDataRows = new ArrayList<>();
        List<DataRow> deleteDataRows = new ArrayList<>();

        if (relevantRows != null) {
            saveDataRows.addAll(relevantRows);
        }
        saveDataRows.add(preDataRow);

        Table oriTable = DataManager.getInstance().getTable(preDataRow.getTableName());
        // 设置相关联字段的自动元素
        CommonAutoFillField.autoFillField(mapControl, oriTable, saveDataRows, 2);
        EditInterceptorManager.getInstance().beforeSaveEditOption(oriTable,
                saveDataRows, deleteDataRows, null, EditInterceptorBase.EditInterceptorType.InterceptorSplit, oriDataRows);
    }

    private void afterSaveEditOption(List<DataRow> relevantRows, DataRow preDataRow) {
        List<DataRow> saveDataRows = new ArrayList<>();
        List<DataRow> deleteDataRows = new ArrayList<>();

        if (relevantRows != null) {
            saveDataRows.addAll(relevantRows);
        }
        saveDataRows.add(preDataRow);

        Table oriTable = DataManager.getInstance().getTable(preDataRow.getTableName());
        EditInterceptorManager.getInstance().afterSaveEditOption(oriTable,
                saveDataRows, deleteDataRows, null, EditInterceptorBase.EditInterceptorType.InterceptorSplit);
    }

    /**
     * Same view rule as in the other edit operations: pan if the envelope misses the view bound,
     * otherwise refresh; a null geometry does nothing.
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

    private void postUpdateAdjunct(SkecthEvent.SketchResultExtraInfo resultExtraInfo) {
        // Without a what value no event is posted. Otherwise what is overwritten with "redo" and
        // the info is sent on the default EventBus inside a new SkecthEvent.
        if (resultExtraInfo.what == null) {
            return;
        }
        resultExtraInfo.what = "redo";
        SkecthEvent skecthEvent = new SkecthEvent(10);
        skecthEvent.setSketchResultExtraInfo(resultExtraInfo);
        EventBus.getDefault().post(skecthEvent);
    }

    /**
     * 获取分割之前的数据
     */
    private List<Object> getOriDataRows() {
        // Built once and reused. It holds a single copy of preDataRow with oldGeometry, marked
        // deleted, and unlike the reshape snapshot it has no trailing action code.
        if (oriDataRows == null) {
            oriDataRows = new ArrayList<>();
            DataRow oldFeature = preDataRow.cloneThis();
            // 将原始的oldGeometry赋给新的要素
            oldFeature.setGeometry(oldGeometry);
            oldFeature.setRowState(DataTypes.DataRowState.DataRowDeleted);
            oriDataRows.add(oldFeature);
        }
        return oriDataRows;
    }
}
