/*
 * Base type for per-table business logic. It keeps the list of actions that a table's rows support
 * and dispatches an action name to its handler. Query fields, the primary key, row checks and
 * descriptions are left to subclasses. The constructor adds the detail action first, then
 * setTableName adds or removes the locate action depending on whether the table is a feature
 * layer. customStructFields reruns that check, so the action list follows changes to the table.
 * History display and dictionary filters have defaults that subclasses can override.
 */
package com.draderio.mapzone.business;

import android.util.Log;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;

public abstract class BusinessObject {
    /**
     * 默认是否记录编辑历史值
     */
    public static boolean DEFAULT_SHOW_HISTORY = false;
    /**
     * 查看详细信息，默认的Action
     */
    public static final String DEFAULT_ACTION_DETAILS = "Action_DetailView";
    /**
     * 在地图上定位的Action
     */
    public static final String DEFAULT_ACTION_LOCATION = "Action_LocateOnMap";
    protected String name;
    public static String COMMON_BUSINESS_OBJECT = "COMMON_BUSINESS_OBJECT";
    /**
     * Action合集
     */
    protected ArrayList<BusinessAction> actionList = new ArrayList<BusinessAction>();

    /**
     * 构造函数
     *
     * @param tableName
     */
    public BusinessObject(String tableName) {
        // Added before setTableName, so the detail action comes first in the list, and
        // setTableName never removes it.
        addAction(new BusinessAction("Action_DetailView", "详情", this));//默认动作
        setTableName(tableName);
    }

    public void setTableName(String tableName) {
        name = tableName;
        // The shared fallback object is built with this placeholder name, so it skips the table
        // lookup and holds only the detail action until a real table name is set.
        if (COMMON_BUSINESS_OBJECT.equals(tableName)) {/**通用业务对象不用判断*/
            return;
        }
        Table table = DataManager.getInstance().getTableByName(tableName);
        // A table that is not found is treated like a non-feature table, so the locate action is
        // dropped.
        if (table != null && table.isFeatureLayer()) {
            addAction(new BusinessAction("Action_LocateOnMap", "定位", this));
        } else {
            removeAction("Action_LocateOnMap");
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null by default, so callers get no related fields unless a subclass overrides it.
     */
    public  ArrayList<StructField> getRelateFields(Table table,StructField structField){
        return null;
    }

    /**
     * 获取action列表
     *
     * @return
     */
    public ArrayList<BusinessAction> getActionList() {
        return actionList;
    }

    /**
     * 获取新增照片的基名称
     *
     * @param dataRow
     * @return
     */
    public String getNewPhotoBaseName(DataRow dataRow) {
        // For example, table trees with pk_uid 12 gives trees_12.
        return dataRow.getTableName() + "_" + dataRow.getValue("pk_uid");
    }

    public void addAction(BusinessAction businessAction) {
        String newActionName = businessAction.getActionName();
        boolean has = false;
        for (BusinessAction action : actionList) {
            // Names compare case-sensitively here, unlike in supportAction, and a repeated add
            // keeps the first instance and its text.
            if (newActionName.equals(action.getActionName())) {
                has = true;
            }
        }
        if (!has) {
            actionList.add(businessAction);
        }
    }

    /**
     * 移除指定Action
     */
    private void removeAction(String actionName) {
        // Walks backwards so that removing an item does not shift the entries not yet visited;
        // every match is removed.
        for (int i = actionList.size() - 1; i >= 0; i--) {
            if (actionName.equals(actionList.get(i).getActionName())) {
                actionList.remove(i);
            }
        }
    }

    /**
     * 是否支持某个Action
     */
    public boolean supportAction(String actionName) {
        for (int i = 0; i < actionList.size(); i++) {
            if (actionList.get(i).getActionName().toLowerCase().equals(actionName.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 执行某个业务
     *
     * @param actionName
     * @param dataRow
     */
    public boolean doAction(String actionName, DataRow dataRow) {
        Log.i("action", actionName);
        boolean result = false;
        // Only the detail and locate names are dispatched, and any other name, Action_Delete
        // included, returns false. A null name throws NullPointerException from the string switch.
        switch (actionName) {
            case "Action_DetailView":
                result = action_DetailView(dataRow);
                break;
            case "Action_LocateOnMap":
                result = action_LocateOnMap(dataRow);
                break;
        }
        return result;
    }

    /**
     * 在地图上定位，默认情况下会在地图上实现定位，某些可能需要重写该方法，比如无法定位
     *
     * @param dataRow
     * @return
     */
    public boolean action_LocateOnMap(DataRow dataRow) {
        return DataManager.getInstance().locateAndSelectFeature(dataRow);
    }

    /**
     * 显示详细情况
     *
     * @param dataRow
     * @return
     */
    public boolean action_DetailView(DataRow dataRow) {
        return DataManager.getInstance().openDetailView(dataRow);
    }

    /**
     * 重新组织字段结构，针对不同的table，查询字段有可能动态变化,默认重新设置表名
     */
    public boolean customStructFields() {
        // Re-applying the current name checks again whether the table is a feature layer and adds
        // or removes the locate action.
        setTableName(name);
        return true;
    }

    /**
     * 是否该字段是可以查询的
     *
     * @param structField
     * @return
     */
    public abstract boolean isQuerableField(StructField structField);

    /**
     * 获取普通查询字段
     *
     * @return
     */
    public abstract String getNormalQueryFields();

    /**
     * 获取简单查询字段
     *
     * @return
     */
    public abstract String getSimpleQueryFields();

    /**
     * 获取主键名称
     *
     * @return
     */
    public abstract String getPrimaryKey();

    /**
     * 判断该行数据是否有效，有时数据行有没有必要裸漏出来
     *
     * @param dataRow
     * @return
     */
    public abstract boolean isValidDataRow(DataRow dataRow);

    /**
     * 获取数据行的简单描述
     *
     * @param dataRow
     * @return
     */
    public abstract String getSimpleDescription(DataRow dataRow);

    /**
     * 针对custom字典，自定义过滤方式，不同的数据行，有可能会有不同筛选条件
     *
     * @param dataRow
     * @param structField
     * @return 返回如:3,4,5
     */
    public String customDictionaryFilter(DataRow dataRow, StructField structField) {
        // A subclass that ignores the row can override only the single-argument form.
        return customDictionaryFilter(structField);
    }

    /**
     * 针对custom字典，自定义过滤方式，不同的数据行，有可能会有不同筛选条件
     *
     * @param structField
     * @return 返回如:3,4,5
     */
    public String customDictionaryFilter(StructField structField) {
        return "";
    }

    /**
     * 是否显示历史记录
     *
     * @param fieldName
     * @return
     */
    public boolean isShowHistory(String fieldName) {
        ArrayList<String> fieldNames = getShowHistoryFields();
        //若有配置历史字段列表，则使用历史字段列表配置,否则采用默认配置
        if (fieldNames != null) {
            // A list that is configured but empty turns history off for every field.
            return fieldNames.contains(fieldName);
        } else {
            return DEFAULT_SHOW_HISTORY;
        }
    }

    /**
     * 显示历史数据的字段，默认情况下没有
     *
     * @return
     */
    public ArrayList<String> getShowHistoryFields() {
        return null;
    }
}
