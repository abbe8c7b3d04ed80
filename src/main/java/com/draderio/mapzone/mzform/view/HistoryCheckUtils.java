/*
 * Decides whether a table field should show and save input history. A field qualifies when either
 * its business object or its table structure lists the field name. Both lookups go through
 * DataManager by table name, and the field name is upper-cased before each lookup.
 */
package com.draderio.mapzone.mzform.view;

import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

/**
 *
 * 历史记录工具判断类
 */
public class HistoryCheckUtils {

    /**
     * 是否显示历史记录
     *
     * @param tableName
     * @param fieldName
     * @return
     */
    public static boolean isShowHistory(String tableName, String fieldName) {
        // Both lookups always run, because each result is computed before they are combined.
        boolean isShowHisByBusinessObj = isShowHisByBusinessObj(tableName, fieldName);
        boolean isShowHisByStruct = isShowHisByStruct(tableName, fieldName);
        return isShowHisByBusinessObj || isShowHisByStruct;
    }


    /**
     * 通过结构的允许历史记录清单属性，判断本属性是否需要保存历史记录？
     *
     * @param tableName 表名
     * @param fieldName 字段名
     * @return 是否需要保存历史记录
     */
    private static boolean isShowHisByStruct(String tableName, String fieldName) {
        // An unknown table or a table with no structure counts as no history.
        Table table = DataManager.getInstance().getTable(tableName);
        if (table == null) {
            return false;
        }
        Struct struct = table.getStructInfo();
        if (struct == null) {
            return false;
        }

        List<String> allowSavedHistoryFields = struct.getAllowSavedHistoryFields();
        if (!allowSavedHistoryFields.isEmpty()) {
            // The list is searched with the upper-cased field name, so its entries must be stored
            // in upper case to match.
            return allowSavedHistoryFields.contains(fieldName.toUpperCase());
        }
        return false;
    }

    /**
     * 通过业务对象逻辑关系配置表，判断本字段是否需要保存历史记录？
     *
     * @param tableName 表名
     * @param fieldName 字段名
     * @return 是否需要保存历史记录
     */
    private static boolean isShowHisByBusinessObj(String tableName, String fieldName) {
        // A missing business object means no history from this source.
        BusinessObject businessObject = DataManager.getInstance().getBusinessObject(tableName);
        if (businessObject != null) {
            return businessObject.isShowHistory(fieldName.toUpperCase());
        }

        return false;
    }
}
