/*
 * Deletes a fixed list of rows as the finishing step of an edit, after two EditInterceptorManager
 * passes have had the chance to veto it. The list is given at construction and kept, while the
 * copy and merge handlers read the map selection at finish time. An optional CheckStandard
 * callback decides beforeEditFinish.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import android.util.Log;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.DeleteDataRowOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class EditDeleteFeatureHandler implements IEditHandler {
    private List<DataRow> dataRows;
    private MapControl mapControl;

    public EditDeleteFeatureHandler(MapControl mapControl, List<DataRow> dataRows) {
        this.dataRows = dataRows;
        this.mapControl = mapControl;
    }

    @Override
    public boolean beforeEditCancel() {
        return false;
    }

    @Override
    public boolean beforeEditFinish() {
        // With no callback set, finishing is allowed; otherwise the callback's answer is returned.
        return checkStandard == null || checkStandard.checkStandard();
    }

    private CheckStandard checkStandard;

    public interface CheckStandard {
        boolean checkStandard();
    }

    @Override
    public EditResultType afterEditFinished() {
        // A null or empty list, or a null first row, is rejected before the first row is used to
        // look up the table.
        if (dataRows == null || dataRows.size() == 0 || dataRows.get(0) == null) {
            Log.i("123", "123");
            return EditResultType.EditBusinessError;
        }
        DataRow dataRow = this.dataRows.get(0);
        String tableName = dataRow.getTableName();
        // The table comes from the first row alone, so every row is handled as belonging to that
        // table.
        Table table = DataManager.getInstance().getTable(tableName);
        List<DataRow> sketchObjects = new ArrayList<DataRow>();
        // The interceptors get their own list holding the same rows, while the delete operation
        // below uses the original list.
        sketchObjects.addAll(this.dataRows);
        // Both passes must return true; if either returns false, the edit stops with
        // EditBusinessError before anything is deleted.
        if (!beforeEditOperation(table, sketchObjects)) {
            return EditResultType.EditBusinessError;
        }
        if (!beforeEditOperation2(table, sketchObjects)) {
            return EditResultType.EditBusinessError;
        }
        mapControl.getGeoMap().getUndoRedoManager()
                .doOperation(new DeleteDataRowOperation(this.dataRows, mapControl));
        return EditResultType.EditSuccessfull;
    }

    private boolean beforeEditOperation(Table table, List<DataRow> sketchObjects) {
        return EditInterceptorManager.getInstance().beforeEditOperation(table, sketchObjects,
                EditInterceptorBase.EditInterceptorType.InterceptorDelete);
    }

    private boolean beforeEditOperation2(Table table, List<DataRow> sketchObjects) {
        // The same list is passed as both the sketch objects and the current selection.
        return EditInterceptorManager.getInstance().beforeEditOperation2(table, sketchObjects, sketchObjects,
                EditInterceptorBase.EditInterceptorType.InterceptorDelete);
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
