/*
 * Assigns increasing codes to the configured field of newly added rows. autoIncreaseField selects
 * rows in the DataRowNew state and calls autoFillFieldValue, which reads the table's increment
 * rule and takes the current maximum for the row's range. That maximum comes from the database the
 * first time and from rangeMaxValues afterwards, and the method adds the step and writes the
 * result, padded according to the fill rule. The filter built by getQueryFilter serves both as the
 * SQL WHERE clause and as the map key. The map is cleared at the end of each autoIncreaseField
 * call, so the kept counters last only within that call.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import android.text.TextUtils;
import android.util.Log;

import com.draderio.mapzone.data.bean.FieldAutoIncrementRule;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 字段编号自增数据处理类（组装的是字段编号自增数据）
 */
public class AutoIncreaseFieldBHBiz {
    // 编辑状态的常量定义
    public static final int EDITING_TYPE_ADD = 0;// 新增矢量数据

    public static final int EDITING_TYPE_MERGE = 1;// 融合矢量数据

    public static final int EDITING_TYPE_SPLIT = 2;// 分割矢量数据
    public static final int EDITING_TYPE_RESHAPE = 3;// 修改面积/参考线
    /**
     * Rows added in one call are not yet in the database. After the first read for a range, later
     * rows of that range continue from the in-memory value kept in rangeMaxValues instead of querying again.
     */
    private final Map<String, Integer> rangeMaxValues = new HashMap<>();
    /**
     * Holds the last value assigned; it is overwritten for every row and is not read back when the
     * next value is computed.
     */
    private int maxIntValue = 0;

    public AutoIncreaseFieldBHBiz() {
    }

    // 编辑状态的类型
    private int type = 0;

    // 设置类型
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 组装字段编号自增的值，只处理新增的datarow
     *
     * @param table 矢量表
     * @param list  矢量表的datarow list
     */
    public void autoIncreaseField(MapControl mapControl, Table table, List<DataRow> list) {
        // list为空
        if (list == null || list.isEmpty()) {
            return;
        }

        MZLog.MZStabilityLog("字段编号自增业务规则 autoIncreaseField");

        // 循环list中每个datarow，每次判断是否为编辑状态
        String alterTittle = "";
        // Rows are numbered in list order, so with step 1 and a stored maximum of 7 in one range,
        // the first new row gets 8 and the next gets 9.
        for (int i = 0; i < list.size(); i++) {
            DataRow curDatarow = list.get(i);
            // Only new rows are numbered; edited or deleted rows keep their existing code.
            if (curDatarow.getRowState() == DataTypes.DataRowState.DataRowNew) {
                // 属性自动填写设置
                String rowAlterTittle = autoFillFieldValue(table, curDatarow);
                // 防止多个datarow 属性自动填写提提示都出现
                if (!TextUtils.isEmpty(rowAlterTittle)) {
                    alterTittle = rowAlterTittle;
                }
            }
        }
        // 有提示信息的，输出
        if (!TextUtils.isEmpty(alterTittle)) {
            String titleString = MapzoneConfig.getInstance().getAppName();
            AlertDialogs.showAlertDialog(mapControl.getContext(), titleString, alterTittle);
        }
        // Clearing the kept values makes the next call read the stored maximum afresh.
        rangeMaxValues.clear();
    }


    /**
     * 字段自动编号
     *
     * @param table
     * @param mDatarow
     */
    public String autoFillFieldValue(Table table, DataRow mDatarow) {

        Struct mStruct = table.getStructInfo();
        FieldAutoIncrementRule codingAutoIncreaseRule = mStruct.getFieldAutoIncrementRule();
        if (codingAutoIncreaseRule.isEmpty() || table == null) {
            return "";
        }

        String maxIncreaseField = getFieldMaxValue(table, mDatarow, codingAutoIncreaseRule);

        Log.e("maxIncreaseField", "最大值：" + maxIncreaseField);

        // 自动增长步长
        int increaseFieldValue = codingAutoIncreaseRule.getCodingAutoIncreaseStep();

        // An empty maximum, as with no matching rows, parses to 0, so the first code equals the
        // step; Integer.parseInt throws NumberFormatException for text that is not a whole number.
        maxIntValue = parseStringToInt(maxIncreaseField) + increaseFieldValue;// 实时记录max值
        // Stores the new value under the same filter key that getFieldMaxValue checks, so the next
        // row of this range continues from it.
        rangeMaxValues.put(getQueryFilter(codingAutoIncreaseRule, mDatarow), maxIntValue);

        MZLog.MZStabilityLog("maxIncreaseField自增值：" + maxIntValue);

        int zeroRule = codingAutoIncreaseRule.getFieldFillZeroRule();
        // Zero rule 2 writes the bare number, and every other rule goes through fillZeroMaxValue
        // for padding to the coding length.
        if (zeroRule == 2) {
            mDatarow.setValue(codingAutoIncreaseRule.getFieldNamle(), String.valueOf(maxIntValue));
        } else {
            String insertChar = codingAutoIncreaseRule.getFillchar();
            String newMaxValue = fillZeroMaxValue(codingAutoIncreaseRule.getCodingLength(), String.valueOf(maxIntValue), zeroRule, insertChar);
            mDatarow.setValue(codingAutoIncreaseRule.getFieldNamle(), newMaxValue);// int 数据都要转成String
        }
        return "";
    }


    /**
     * 处理补0规则
     *
     * @param codingLength     编号总长度
     * @param maxIncreaseField 最大值
     * @param zeroRule         补0规则
     * @param insertChar
     * @return
     */
    private String fillZeroMaxValue(int codingLength, String maxIncreaseField, int zeroRule, String insertChar) {
        // Values already at or beyond the coding length are returned unchanged, never cut.
        if (maxIncreaseField.length() >= codingLength) {
            return maxIncreaseField;
        }

        // 插入为空
        if (zeroRule == 2) {
            return maxIncreaseField;
        }

        // For example, with length 5, value 12 and fill char 0, rule 0 gives 00012 and any rule
        // other than 0 and 2 gives 12000.
        int needInsertCharCount = codingLength - maxIncreaseField.length();
        // 插入的字符
        StringBuffer insertCharBuff = new StringBuffer();
        for (int i = 0; i < needInsertCharCount; i++) {
            insertCharBuff.append(insertChar);
        }

        // 头插入
        if (zeroRule == 0) {
            return insertCharBuff.append(maxIncreaseField).toString();
        }
        // 尾插入
        else {
            return maxIncreaseField + insertCharBuff.toString();
        }
    }

    /**
     * String 转int 数据
     *
     * @param maxIncreaseField
     * @return
     */
    private int parseStringToInt(String maxIncreaseField) {
        if (TextUtils.isEmpty(maxIncreaseField)) {
            return 0;
        }
        return Integer.parseInt(maxIncreaseField);
    }

    /**
     * 数据库 查询 自动增长字段的最大值
     */
    private String getFieldMaxValue(Table table, DataRow mDatarow, FieldAutoIncrementRule codingAutoIncreaseRule) {
        // A range already numbered in this call returns its kept value without querying.
        String queryContion = getQueryFilter(codingAutoIncreaseRule, mDatarow);
        if (rangeMaxValues.containsKey(queryContion)) {// 不用再读数据库--增量
            return String.valueOf(rangeMaxValues.get(queryContion));
        }

        String queryField = codingAutoIncreaseRule.getFieldNamle();
        // The same expression string is later used as the column name read from the result row.
        String sqlFieldMax = "MAX(cast( " + queryField + " as int ))";

        IDataProvider dataProvider = table.getDataProvider();
        //获取表中自增字段的最大值
        String sql = " SELECT " + sqlFieldMax + " FROM " + table.getTableName();
        if (!TextUtils.isEmpty(queryContion)) {
            String z = ""
                    + " WHERE " + queryContion;
            sql += z;
        }

        Log.e("maxIncreaseField", "查询条件：" + sql);

        RecordSet mRecordSet = dataProvider.rawQuery(sql);

        // An empty result gives an empty string, which parseStringToInt treats as a maximum of 0.
        if (mRecordSet.size() == 0) {
            return "";
        }

        DataRow mDataRow = mRecordSet.get(0);
        String value = mDataRow.getValue(sqlFieldMax);

        return value;
    }

    /**
     * 构造 查询过滤条件 执行方法 getQueryFilter
     */
    private String getQueryFilter(FieldAutoIncrementRule codingAutoIncreaseRule, DataRow mDatarow) {
        StringBuffer where = new StringBuffer();

        // 检索范围
        List<String> rangeList = codingAutoIncreaseRule.getCodingRange();// 所属-01
        // With no range fields or no row the filter is empty, so the query covers the whole table
        // and all rows share one key in rangeMaxValues.
        if (rangeList == null || rangeList.isEmpty() || mDatarow == null) {
            return where.toString();
        }

        for (int i = 0; i < rangeList.size(); i++) {
            String keyName = rangeList.get(i);
            if (TextUtils.isEmpty(keyName)) {
                continue;
            }
            // 单引号转义，避免值破坏查询条件
            String keyValue = String.valueOf(mDatarow.getValue(keyName)).replace("'", "''");
            // Empty names are skipped; for example, range fields A and B with values 1 and 2 give
            // A ='1'   and  B ='2'.
            if (where.length() > 0) {
                where.append(" and  ");
            }
            where.append(keyName + " ='" + keyValue + "'  ");
        }

        return where.toString();

    }


}
