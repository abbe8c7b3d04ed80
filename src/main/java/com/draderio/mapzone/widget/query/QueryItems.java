/*
 * Holds a table name, a list of FilterItem and a DataRow, and turns the filters into SQL condition
 * text, a JSON array and a history title. The constructors replace nulls with defaults: an empty
 * table name, an empty list and a new DataRow for the table. toString returns the JSON array text,
 * which QueryFilterFragment stores as the history record under a timestamp key.
 */
package com.draderio.mapzone.widget.query;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class QueryItems implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Shared by reference with getFilterItemList and setFilterItemList callers; no copy is made.
     */
    private ArrayList<FilterItem> filterItemList;
    private String tableName;
    private DataRow dataRow;

    public QueryItems() {
        this("", null, null);
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public QueryItems(String tableName) {
        this(tableName, null, null);
    }

    public QueryItems(String tableName, ArrayList<FilterItem> filterItemList) {
        this(tableName, filterItemList, null);
    }

    /**
     *
     * @param tableName      表名
     * @param filterItemList 过滤器列表
     * @param dataRow        用来修改数据的行，为空时按表名新建
     */
    public QueryItems(String tableName, ArrayList<FilterItem> filterItemList, DataRow dataRow) {
        // A null table name becomes "", so the DataRow built below also gets "".
        if (tableName != null)
            this.tableName = tableName;
        else
            this.tableName = "";
        if (filterItemList == null) {
            this.filterItemList = new ArrayList<FilterItem>();
        } else
            this.filterItemList = filterItemList;
        if (dataRow == null) {
            this.dataRow = new DataRow(this.tableName);
        } else
            this.dataRow = dataRow;
    }

    public DataRow getDataRow() {
        return dataRow;
    }

    public int size() {
        return filterItemList.size();
    }

    /**
     * Joins each filter's condition with " and ", with no leading connector. Filters giving "a"
     * and "b" yield "a and b", and no filters yield "".
     */
    public String toSql() {
        StringBuffer sql = new StringBuffer();
        FilterItem filterItem = null;
        int filterSize = filterItemList.size();
        for (int i = 0; i < filterSize; i++) {
            filterItem = filterItemList.get(i);
            if (i == 0)
                sql.append(filterItem.toSql());
            else
                sql.append(" and " + filterItem.toSql());
        }
        return sql.toString();
    }

    public ArrayList<FilterItem> getFilterItemList() {
        return filterItemList;
    }

    public int getSize() {
        return filterItemList.size();
    }

    /**
     * Stops at the first element that fails to parse and returns the items read before it.
     */
    public static ArrayList<FilterItem> fromJsonArray(JSONArray array) {
        ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            try {
                filterItems.add(FilterItem.fromJson(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return filterItems;
    }

    public JSONArray toJsonArray() {
        int size = filterItemList.size();
        JSONArray array = new JSONArray();
        for (int i = 0; i < size; i++) {
            array.put(filterItemList.get(i).toJson());
        }
        return array;
    }

    public void setFilterItemList(ArrayList<FilterItem> filterItemList) {
        this.filterItemList = filterItemList;
    }

    /**
     * Comma-joins the table's struct field text for each filter's field in list order; fields X
     * then Y give "X,Y", and no filters give "". QueryFilterFragment matches history entries on
     * this title, so order matters.
     */
    public String getHistoryTitle() {
        Table table = DataManager.getInstance().getTable(tableName);
        int size = filterItemList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size - 1; i++) {
            sb.append(table.getStructField(filterItemList.get(i).field).toString() + ",");
        }
        if (size > 0)
            sb.append(table.getStructField(filterItemList.get(size - 1).field).toString());
        return sb.toString();
    }


    @Override
    public String toString() {
        return toJsonArray().toString();
    }
}
