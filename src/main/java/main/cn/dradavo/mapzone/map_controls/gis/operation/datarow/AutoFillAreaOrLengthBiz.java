/*
 * Fills the area and length fields of edited rows. When the table's structure marks either the
 * area or the length autofill value as valid, each row that is neither null nor deleted is passed
 * with its table to SketchPretreatment.modifyDataRowByStruct; otherwise no row is touched.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class AutoFillAreaOrLengthBiz {

    /**
     * Edit kind, meant to hold one of the EDITING_TYPE constants; only setType assigns it.
     */
    private int type = 0;// 编辑类型

    public static final int EDITING_TYPE_ADD = 0;// 添加

    public static final int EDITING_TYPE_MERGE = 1;// 合并

    public static final int EDITING_TYPE_SPLIT = 2;// 分割

    public static final int EDITING_TYPE_RESHAPE = 3;// 修改形状

    public void setType(int t) {
        type = t;
    }

    public void autoFillAreaOrLength(MapControl mapControl, Table table, List<DataRow> dataRowList) {
        if (dataRowList == null || dataRowList.isEmpty()) {
            return;
        }

        // 获取自动填写字段
        Struct structInfo = table.getStructInfo();
        // A null structure counts as not configured, and either setting alone is enough to process
        // the rows.
        boolean isNeedAutoFill =
                structInfo != null && (structInfo.getAutofillAreaValue().isValid() || structInfo
                        .getAutofillLengthValue().isValid());
        if (isNeedAutoFill) {
            MZLog.MZStabilityLog("获取面积长度字段开始");
            for (DataRow dataRow : dataRowList) {
                // Deleted rows are skipped, and so are null entries, so the loop never
                // dereferences them.
                if (dataRow == null || dataRow.getRowState() == DataTypes.DataRowState.DataRowDeleted) {
                    continue;
                }// end if
                SketchPretreatment.modifyDataRowByStruct(table, dataRow);
            }// end for
            MZLog.MZStabilityLog("获取面积长度字段结束");
        }// end if
    }
}
