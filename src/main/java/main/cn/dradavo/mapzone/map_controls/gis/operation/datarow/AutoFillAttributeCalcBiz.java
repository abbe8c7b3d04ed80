/*
 * Fills target fields of data rows from the calculation-type auto-fill settings kept in the table
 * structure. The public autoFillCal methods skip null and deleted rows and pass each remaining row
 * to autoCalFieldValue. That method handles fill type 3 entries whose content is a
 * FieldAutoFillCalculate. Get-mode 1 reads values from the row itself. Get-mode 2 entries are
 * deferred and read from a parent-table row, which the first overload finds through DataManager's
 * table relation and the second takes from its caller. Values are built by joining field values,
 * either from a comma list or from a bracket format. Warnings are gathered into text and shown in
 * one alert dialog titled with the app name.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import android.text.TextUtils;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.FieldAutoFillCalculate;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.core.TableRelation;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 属性自动填写数据组装器类（组装的是字段计算赋值类的自动填写方式数据）
 */
public class AutoFillAttributeCalcBiz {
    // 编辑状态的常量定义
    public static final int EDITING_TYPE_ADD = 0;// 新增矢量数据

    public static final int EDITING_TYPE_MERGE = 1;// 融合矢量数据
    public static final int EDITING_TYPE_SPLIT = 2;// 分割矢量数据

    public static final int EDITING_TYPE_RESHAPE = 3;// 修改面积/参考线
    // 编辑状态的类型
    private int type = 0;

    // 构造函数
    public AutoFillAttributeCalcBiz() {

    }

    // 设置类型
    public void setType(int type) {
        this.type = type;
    }


    /**
     * 自动填写界面数据，主表的datarow list循环属性自动填写功能
     * 属性自动填写方式类型为字段计算赋值类
     */
    public void autoFillCal(MapControl mapControl, Table curUseTable, List<DataRow> curDataRowList) {
        // A null or empty list returns before anything is logged or shown.
        if (curDataRowList == null || curDataRowList.isEmpty()) {
            return;
        }

        MZLog.MZStabilityLog("属性自动填写功能->字段计算赋值方式开始");

        // Keeps the message of the last row that produced one, replacing earlier rows' messages
        // rather than joining them, so at most one dialog appears per call.
        String alterTittle = "";
        // 循环list中每个datarow，每次判断是否为编辑状态
        for (DataRow curDatarow : curDataRowList) {
            String rowAlterTittle = "";
            // Deleted rows are left untouched; every other non-null row, new or edited, is
            // auto-filled.
            if (curDatarow != null) {
                //判断是否为编辑状态
                // 要删除的不需要自动填写
                if (curDatarow.getRowState() != DataTypes.DataRowState.DataRowDeleted) {
                    rowAlterTittle = autoCalFieldValue(mapControl,curUseTable, curDatarow);
                }

            }

            if (!TextUtils.isEmpty(rowAlterTittle)) {
                alterTittle = rowAlterTittle;
            }
        }

        // 有提示信息的，输出
        if (!TextUtils.isEmpty(alterTittle)) {
            // The dialog body is the collected text, and each of its lines starts with a newline.
            String titleString = MapzoneConfig.getInstance().getAppName();
            AlertDialogs.showAlertDialog(mapControl.getContext(), titleString, alterTittle);
        }

        MZLog.MZStabilityLog("属性自动填写功能结束");
    }

    // 属性自动填写字段计算
    // 返回此datarow中 自定义的自动填写所有提示信息（目标字段不存在、子表获取主表字段值失败）
    private String autoCalFieldValue(MapControl mapControl,Table tableUse, DataRow curDatarow) {
        // Returns this row's warnings, each prefixed with a newline, with an empty string meaning
        // there is nothing to report; filled values are written straight into curDatarow.
        String alterTittle = "";
        Struct tableStruct = tableUse.getStructInfo();

        // 获取自动填写信息
        List<AutoFillFieldValueBean> autoFillList = tableStruct.getAutoFillFieldValues();

        // 为空，则认为没有配置
        if (autoFillList == null || autoFillList.size() <= 0) {
            // With no auto-fill entries at all, nothing is written and no warning is produced.
            MZLog.MZStabilityLog("未配置属性自动填写->字段计算赋值");
            return alterTittle;
        }

        // 存放子表从主表获取字段值的数据
        List<AutoFillFieldValueBean> mFieldCalcuList = new ArrayList<AutoFillFieldValueBean>();

        // 读取配置自动填写
        for (AutoFillFieldValueBean autoFillBean : autoFillList) {
            // Entries of any fill type other than 3 are skipped without a warning.
            if (autoFillBean.getFillType() != 3) {
                continue;
            }
            // 获取目标字段值
            String targetFieldName = autoFillBean.getFieldName();
            // 判断目标字段是否存在,不存在，忽略
            if (tableStruct.getStructField(targetFieldName) == null) {
                // A missing target field adds a warning line and skips only this entry; the loop
                // carries on with the remaining entries.
                alterTittle += "\n" + " 目标字段(" + targetFieldName + ") 不存在";
                continue;
            }

            // 获取自动填写内容
            IFieldAutoFill autoFillContent = autoFillBean.getAutoFillContent();

            // 找到了，获取自动填写内容
            String shouldFillValue = null;

            // 自动填写方式是字段计算复制类
            if (autoFillContent instanceof FieldAutoFillCalculate) {
                FieldAutoFillCalculate mFieldAutoFillCalculate = (FieldAutoFillCalculate) autoFillContent;

                // Get-mode 2 entries are only queued here, because their source is the parent row,
                // which is looked up once after this loop. Mode 1 reads from curDatarow. Any other
                // mode leaves shouldFillValue null, so nothing is written.
                int mFillAttributeGetMode = mFieldAutoFillCalculate.getFillAttributeGetMode();
                if (mFillAttributeGetMode == 2) {
                    // 子表从主表获取字段值
                    mFieldCalcuList.add(autoFillBean);
                } else if (mFillAttributeGetMode == 1) {
                    // 其他表或此表,根据字段填写字段值
                    shouldFillValue = autoFillValueByCalcu(curDatarow, mFieldAutoFillCalculate);
                }
            }

            // 找到，且存在值，进行填写
            if (!TextUtils.isEmpty(shouldFillValue)) {
                // An empty or null result never overwrites the target, so an existing value stays
                // when the source fields yield nothing.
                MZLog.MZStabilityLog("属性自动填写字段计算赋值获取，表名[" + curDatarow.getTableName() + "]，字段值[" + targetFieldName + "=" + shouldFillValue + "]");
                curDatarow.setValue(targetFieldName, shouldFillValue);
            }
        }

        // 再次执行自动填写，对于那些从父表获取字段值的
        if (!mFieldCalcuList.isEmpty()) {
            // 获取主表数据记录
            DataRow mParentDataRow = getParentTableDR(curDatarow);

            // 未找到主表记录（直接提示，不自动填写）
            if (mParentDataRow == null) {
                // Without a parent row none of the queued mode-2 entries are filled and the method
                // returns with a warning naming the child table; mode-1 values written above are
                // kept.
                alterTittle += "\n" + "属性自动填写->字段计算赋值时,子表从主表获取字段值失败，原因：子表(" + curDatarow.getTableName() + ")未查找到主子表关系或未查找到主表记录！";
                return alterTittle;
            }
            for (AutoFillFieldValueBean fieldValueBean : mFieldCalcuList) {
                // 目标字段
                String mTargetFieldName = fieldValueBean.getFieldName();

                // Queued entries already passed the instanceof FieldAutoFillCalculate check in the
                // first loop, so the cast below holds.
                IFieldAutoFill autoFillContent = fieldValueBean.getAutoFillContent();

                // 自动填写值
                String shouldFillValue = autoFillValueByCalcu(mParentDataRow, (FieldAutoFillCalculate) autoFillContent);
                // 找到了，且存在值，进行填写
                if (!TextUtils.isEmpty(shouldFillValue)) {
                    // Source values come from the parent row, but the target written is on the
                    // child row curDatarow.
                    MZLog.MZStabilityLog("属性自动填写字段计算赋值获取，表名[" + curDatarow.getTableName() + "]，字段值[" + mTargetFieldName + "=" + shouldFillValue + "]");
                    curDatarow.setValue(mTargetFieldName, shouldFillValue);
                }
            }
        }

        return alterTittle;
    }

    /***************************************************************************
     * 二次重载
     * ***********************************************************************************
     * 自动填写界面数据，主表的datarow list循环属性自动填写功能
     * 属性自动填写方式类型为字段计算赋值类
     */

    public void autoFillCal(MapControl mapControl, Table curUseTable, List<DataRow> curDataRowList, DataRow mParentDataRow) {
        // Same flow as the first overload, except that the parent row comes from the caller and is
        // shared by every row in the list instead of being looked up per row.
        if (curDataRowList == null || curDataRowList.isEmpty()) {
            return;
        }

        MZLog.MZStabilityLog("属性自动填写功能->字段计算赋值方式开始");

        String alterTittle = "";
        // 循环list中每个datarow，每次判断是否为编辑状态
        for (DataRow curDatarow : curDataRowList) {
            String rowAlterTittle = "";
            if (curDatarow != null) {
                //判断是否为编辑状态
                // 要删除的不需要自动填写
                if (curDatarow.getRowState() != DataTypes.DataRowState.DataRowDeleted) {
                    rowAlterTittle = autoCalFieldValue(mapControl,curUseTable, curDatarow, mParentDataRow);
                }

            }

            if (!TextUtils.isEmpty(rowAlterTittle)) {
                alterTittle = rowAlterTittle;
            }
        }

        // 有提示信息的，输出
        if (!TextUtils.isEmpty(alterTittle)) {
            String titleString = MapzoneConfig.getInstance().getAppName();
            AlertDialogs.showAlertDialog(mapControl.getContext(), titleString, alterTittle);
        }

        MZLog.MZStabilityLog("属性自动填写功能结束");
    }

    /**
     * 主表有此条记录，获取了主表记录
     * <p>
     * 属性自动填写字段计算
     */
    private String autoCalFieldValue(MapControl mapControl,Table tableUse, DataRow curDatarow, DataRow mParentDataRow) {
        // Differs from the other autoCalFieldValue only in using the given mParentDataRow for
        // mode-2 entries instead of calling getParentTableDR.
        String alterTittle = "";
        Struct tableStruct = tableUse.getStructInfo();

        // 获取自动填写信息
        List<AutoFillFieldValueBean> autoFillList = tableStruct.getAutoFillFieldValues();

        // 为空，则认为没有配置
        if (autoFillList == null || autoFillList.size() <= 0) {
            MZLog.MZStabilityLog("未配置属性自动填写->字段计算赋值");
            return alterTittle;
        }

        // 存放子表从主表获取字段值的数据
        List<AutoFillFieldValueBean> mFieldCalcuList = new ArrayList<AutoFillFieldValueBean>();

        // 读取配置自动填写
        for (AutoFillFieldValueBean autoFillBean : autoFillList) {
            if (autoFillBean.getFillType() != 3) {
                continue;
            }
            // 获取目标字段值
            String targetFieldName = autoFillBean.getFieldName();
            // 判断目标字段是否存在,不存在，忽略
            if (tableStruct.getStructField(targetFieldName) == null) {
                alterTittle += "\n" + " 目标字段(" + targetFieldName + ") 不存在";
                continue;
            }

            // 获取自动填写内容
            IFieldAutoFill autoFillContent = autoFillBean.getAutoFillContent();

            // 找到了，获取自动填写内容
            String shouldFillValue = null;

            // 自动填写方式是字段计算复制类
            if (autoFillContent instanceof FieldAutoFillCalculate) {
                FieldAutoFillCalculate mFieldAutoFillCalculate = (FieldAutoFillCalculate) autoFillContent;

                int mFillAttributeGetMode = mFieldAutoFillCalculate.getFillAttributeGetMode();
                if (mFillAttributeGetMode == 2) {
                    // 子表从主表获取字段值
                    mFieldCalcuList.add(autoFillBean);
                } else if (mFillAttributeGetMode == 1) {
                    // 其他表或此表,根据字段填写字段值
                    shouldFillValue = autoFillValueByCalcu(curDatarow, mFieldAutoFillCalculate);
                }
            }

            // 找到，且存在值，进行填写
            if (!TextUtils.isEmpty(shouldFillValue)) {
                MZLog.MZStabilityLog("属性自动填写字段计算赋值获取，表名[" + curDatarow.getTableName() + "]，字段值[" + targetFieldName + "=" + shouldFillValue + "]");
                curDatarow.setValue(targetFieldName, shouldFillValue);
            }
        }

        // 再次执行自动填写，对于那些从父表获取字段值的
        if (!mFieldCalcuList.isEmpty()) {

            // 未找到主表记录（直接提示，不自动填写）
            if (mParentDataRow == null) {
                // A null parent only matters when mode-2 entries were queued; if none were queued,
                // this branch is never reached.
                alterTittle += "\n" + "属性自动填写->字段计算赋值时,子表从主表获取字段值失败，原因：子表(" + curDatarow.getTableName() + ")未查找到主子表关系或未查找到主表记录！";
                return alterTittle;
            }
            for (AutoFillFieldValueBean fieldValueBean : mFieldCalcuList) {
                // 目标字段
                String mTargetFieldName = fieldValueBean.getFieldName();

                IFieldAutoFill autoFillContent = fieldValueBean.getAutoFillContent();

                // 自动填写值
                String shouldFillValue = autoFillValueByCalcu(mParentDataRow, (FieldAutoFillCalculate) autoFillContent);
                // 找到了，且存在值，进行填写
                if (!TextUtils.isEmpty(shouldFillValue)) {
                    MZLog.MZStabilityLog("属性自动填写字段计算赋值获取，表名[" + curDatarow.getTableName() + "]，字段值[" + mTargetFieldName + "=" + shouldFillValue + "]");
                    curDatarow.setValue(mTargetFieldName, shouldFillValue);
                }
            }
        }

        return alterTittle;
    }

    /*
     * 获取子表的datarow对应的父表datarow
     * @param curDatarow 子表数据记录
     * @return 父表数据记录
     */
    private DataRow getParentTableDR(DataRow curDatarow) {
        // Resolves the parent table name, checks that the table exists, then reads the
        // parent-child relation; any missing piece logs and returns null, which the caller turns
        // into a warning.
        String curTableName = curDatarow.getTableName();

        DataManager dataManager = DataManager.getInstance();
        String parentTableName = dataManager.getParentTableName(curTableName);
        if (TextUtils.isEmpty(parentTableName)) {
            MZLog.MZStabilityLog("属性自动填写->字段计算赋值,子表从主表获取字段失败，未找到主子表的关系或主表不存在");
            return null;
        }

        if (!DataManager.getInstance().isHaveTable(parentTableName)) {
            MZLog.MZStabilityLog("属性自动填写->字段计算赋值,子表从主表获取字段失败，未找到主子表的关系或主表不存在");
            return null;
        }

        // 主表存在的话，获取主子表关系
        TableRelation childTable = dataManager.getTableRelation(parentTableName, curTableName);
        if (childTable == null) {
            MZLog.MZStabilityLog("属性自动填写->字段计算赋值,子表从主表获取字段失败，未找到主子表的关系");
            return null;
        }

        // Parameter A is used as the column matched in the parent table and parameter B as the
        // field read from the child row; both must be non-empty.
        String childKey = childTable.getRelationParameterA();
        String relationField = childTable.getRelationParameterB();
        if (TextUtils.isEmpty(childKey) || TextUtils.isEmpty(relationField)) {
            MZLog.MZStabilityLog("属性自动填写->字段计算赋值,子表从主表获取字段失败，未找到主子表的关系");
            return null;
        }


        // 依据当前选中的记录的关联字段的值 查出对应的主表数据
        String value = curDatarow.getValue(relationField);
        // 单引号转义，避免值破坏查询条件
        String where = childKey + "='" + String.valueOf(value).replace("'", "''") + "'";
        // The condition compares as text; for example, childKey K and a relation value 12 give
        // K='12', and a null value becomes the text null through String.valueOf.
        Table parentTable = dataManager.getTable(parentTableName);
        RecordSet parentRecordSet = parentTable.Query("*", where);
        // No match returns null, and when several records match only the first one returned is
        // used.
        if (parentRecordSet.size() < 1) {
            return null;
        }
        DataRow parentDatarow = parentRecordSet.get(0);
        return parentDatarow;
    }

    /**
     * 自动填写内容，自动填写字段字段计算方式类
     *
     * @param calcuAutoFillDataRow 当前编辑表的数据记录
     * @param mFieldAutoFillCalculate 自动填写计算类
     * @return
     */
    private String autoFillValueByCalcu(DataRow calcuAutoFillDataRow, FieldAutoFillCalculate mFieldAutoFillCalculate) {
        // An empty calculation setting yields an empty string, which callers treat as nothing to
        // write.
        if (mFieldAutoFillCalculate.isEmpty()) {
            return "";
        }
        String autoFillValue;

        // 已配置字格式的，按新的方式拼出值
        // 获取要拼成新值的字段
        String mFieldNames = mFieldAutoFillCalculate.getFieldName();
        String mFieldNameFormat = mFieldAutoFillCalculate.getFieldNameFormat();
        // A non-empty format takes priority, and the comma field list is used only when no format
        // is set.
        if (TextUtils.isEmpty(mFieldNameFormat)) {
            autoFillValue = getValueByFieldName(calcuAutoFillDataRow, mFieldNames);
        } else {
            autoFillValue = getValueByFieldNameFormat(calcuAutoFillDataRow, mFieldNameFormat);
        }
        return autoFillValue;
    }

    /**
     * 获取公式中字段的值
     *
     * @param calcuAutoFillDataRow 当前编辑表的数据记录
     * @param mFieldNameFormat     自定义公式
     * @return 字段的值
     */
    private String getValueByFieldNameFormat(DataRow calcuAutoFillDataRow, String mFieldNameFormat) {
        // 根据公式，拼值
        StringBuilder newValue = new StringBuilder();
        StringBuilder child = new StringBuilder();

        // Scans one character at a time, copying text outside brackets and collecting text inside
        // as a field name that is replaced by its value at the closing bracket; for example,
        // No.[A]-[B] with A=3 and B=7 gives No.3-7.
        boolean isChild = false;
        for (int i = 0; i < mFieldNameFormat.length(); i++) {
            String s = mFieldNameFormat.substring(i, i + 1);
            if ("[".equals(s)) {
                isChild = true;
            } else if ("]".equals(s)) {
                // An unmatched ] looks up a field whose name is the empty text in child.
                String fieldName = child.toString();
                String fieldValue = calcuAutoFillDataRow.getValue(fieldName);
                newValue.append(fieldValue);
                // Emptying the buffer lets the next bracket start a fresh field name.
                child.delete(0, child.length());
                isChild = false;
            } else if (isChild) {
                child.append(s);
            } else {
                newValue.append(s);
            }
        }

        // Characters after a [ that is never closed stay in child and are left out of the result.
        return newValue.toString();
    }

    /**
     * 获取字段的值
     *
     * @param calcuAutoFillDataRow 当前编辑表的数据记录
     * @param mFieldNames          字段名称
     * @return 字段的值
     */
    private String getValueByFieldName(DataRow calcuAutoFillDataRow, String mFieldNames) {
        // 未配置字格式的，按多个字段的顺序拼出值
        StringBuilder newValue = new StringBuilder();
        // Values are joined with no separator and names are not trimmed, so names A,B with A=12
        // and B=x give 12x, and a space after a comma becomes part of the next name.
        String[] apartFields = mFieldNames.split(",");
        for (String fieldName : apartFields) {
            String fieldValue = calcuAutoFillDataRow.getValue(fieldName);
            newValue.append(fieldValue);
        }
        return newValue.toString();
    }

}
