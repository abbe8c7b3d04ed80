/*
 * Pages through the rows of a query on one table. It keeps one page of rows in data, plus a small
 * cache of rows keyed by their absolute index. getDataRow serves a row from the cache when it can.
 * Otherwise it moves the shared queryBean's firstIndex back or forward by one page, reloads that
 * page with LIMIT and OFFSET, and then picks the row. Titles come from the table's field
 * definitions where the table and the field exist, and fall back to the raw field names otherwise.
 */
package cn.dradavo.mapzone.bean;

import android.util.SparseArray;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.widget.query.LoadTask;

import java.util.ArrayList;
import java.util.LinkedList;

public class QueryData {
    public ArrayList<DataRow> data = new ArrayList<>();
    public SparseArray<DataRow> cache = new SparseArray<>();
    public LoadTask.QueryBean queryBean;
    public int position = -1;


    private int pageSize;
    private LinkedList<Integer> cacheIndexs = new LinkedList<>();


    public QueryData(ArrayList<DataRow> data, int position, LoadTask.QueryBean queryBean) {
        this.data = data;
        // position is absolute. For example, a row at offset 2 of a page that starts at 40 gives
        // 42.
        this.position = queryBean.firstIndex + position;
        this.queryBean = queryBean;
        this.pageSize = queryBean.pageSize;
    }

    public String[] getTitles() {
        // showFields is a comma-separated list, and the titles come back in the same order.
        return createTitles(queryBean.tableName, queryBean.showFields.split(","));
    }

    public DataRow getCurrentData() {
        return getDataRow(position);
    }


    /**
     * 创建别名
     */
    private String[] createTitles(String tableName, String[] fiellds) {
        Table table = DataManager.getInstance().getTable(tableName);
        if (table == null) {
            return fiellds;
        }
        int count = fiellds.length;
        String[] alias = new String[count];
        for (int i = 0; i < count; i++) {
            StructField field = table.getStructField(fiellds[i]);
            if (field == null) {
                alias[i] = fiellds[i];
                continue;
            }
            alias[i] = field.toString();
        }
        return alias;

    }


    public String[] showFields() {
        return queryBean.showFields.split(",");
    }


    /**
     * 获取数据
     */
    public DataRow getDataRow(int dataIndex) {
        DataRow dataRow = cache.get(dataIndex);
        if (dataRow != null) {
            return dataRow;
        }
        // Only one page is moved per call. With firstIndex 0 and pageSize 20, a request for 45
        // loads the page at 20, and the local index 25 is out of range, so the result is null.
        if (dataIndex < queryBean.firstIndex) {
            lastPager();
        } else if (dataIndex > queryBean.firstIndex + queryBean.pageSize - 1) {
            nextPager();
        }
        int index = dataIndex - queryBean.firstIndex;
        if (index >= 0 && index < data.size()) {
            dataRow = data.get(index);
            addCache(dataIndex, dataRow);
        }
        return dataRow;
    }

    private void addCache(int index, DataRow dataRow) {
        cache.put(index, dataRow);
        cacheIndexs.add(index);
        // The cache holds at most pageSize entries, and the oldest inserted index is evicted
        // first. With pageSize 20, the 21st cached row pushes out the first.
        if (cacheIndexs.size() > pageSize) {
            int firstIndex = cacheIndexs.remove(0);
            cache.remove(firstIndex);
        }
    }


    private void lastPager() {
        // The start is clamped at 0, so from firstIndex 10 with pageSize 20 the previous page
        // starts at 0.
        queryBean.firstIndex = Math.max(queryBean.firstIndex - queryBean.pageSize, 0);
        data = loadData();
    }

    private void nextPager() {
        // Uses the pageSize captured in the constructor, while lastPager reads queryBean.pageSize.
        queryBean.firstIndex += pageSize;
        data = loadData();
    }

    private ArrayList<DataRow> loadData() {
        // With pageSize 20 and firstIndex 40 the clause is " LIMIT 20 OFFSET 40". A missing table
        // gives an empty page, so lookups into it return null.
        String ext = " LIMIT " + Integer.toString(queryBean.pageSize) + " OFFSET " + Integer.toString(queryBean.firstIndex);
        Table table = DataManager.getInstance().getTableByName(queryBean.tableName);
        if (table == null) {
            return new ArrayList<>();
        }
        return table.getDataProvider()
                .query(queryBean.tableName, queryBean.queryFields, queryBean.queryFilter, "", ext).getDataRows();
    }


}
