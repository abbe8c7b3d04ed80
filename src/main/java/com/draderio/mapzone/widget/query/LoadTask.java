/*
 * Runs a paged table query off the UI thread and hands the result to a listener. onPreExecute
 * shows a spinner dialog that cannot be cancelled; doInBackground looks the table up by name,
 * builds a "pageSize OFFSET firstIndex" limit string, makes sure pk_uid is in the field list and
 * queries the table's data provider; onPostExecute passes the RecordSet, which may be null, to the
 * listener and then dismisses the dialog. QueryBean carries the query parameters, and its
 * checkData fills in the display and query field lists from table metadata when they are empty.
 */
package com.draderio.mapzone.widget.query;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.io.Serializable;
import java.util.ArrayList;

public class LoadTask extends AsyncTask<String, String, RecordSet> {

    private Context context;
    private QueryBean queryBean;
    private TaskListen listen;

    //加载进度条
    private ProgressDialog mapProgressDialog;

    /**
     * The context is used in onPreExecute to build the progress dialog, so it must be one that can
     * show a dialog.
     */
    public LoadTask(Context context, QueryBean queryBean, TaskListen listen) {
        this.context = context;
        this.queryBean = queryBean;
        this.listen = listen;
    }

    @Override
    protected void onPostExecute(RecordSet recordSet) {
        super.onPostExecute(recordSet);

        // The listener runs before the dialog is dismissed, so the dialog is still on screen while
        // the listener handles the result.
        if (listen != null) {
            listen.onPostExecute(recordSet);
        }

        //加载完后关闭
        if (mapProgressDialog != null && mapProgressDialog.isShowing()) {
            mapProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        //初始化加载进度框
        mapProgressDialog = new ProgressDialog(context);
        mapProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mapProgressDialog.setTitle("加载数据");
        mapProgressDialog.setMessage("加载数据中...请稍候 ！");
        mapProgressDialog.setIndeterminate(false);
        // The dialog cannot be cancelled by the user and stays up until onPostExecute dismisses
        // it.
        mapProgressDialog.setCancelable(false);
        mapProgressDialog.show();
    }

    @Override
    protected RecordSet doInBackground(String... strings) {

        // Stays null if the table is not found, so listeners must accept a null result.
        RecordSet recordSet = null;
        // With pageSize 10 and firstIndex 20 this yields "10 OFFSET 20", which is passed to the
        // provider as the limit argument.
        String limitStr = Integer.toString(queryBean.pageSize) + " OFFSET " + Integer.toString(queryBean.firstIndex);

        Table table = DataManager.getInstance().getTableByName(queryBean.tableName);
        if (table == null) {
            return recordSet;
        }
        // The primary key is added unless the list is "*" or already names pk_uid as a field,
        // compared case-insensitively. The bean itself is changed, so running the same bean
        // again does not append pk_uid twice.
        if (!containsField(queryBean.queryFields, "pk_uid") &&
                !queryBean.queryFields.equals("*")) {
            queryBean.queryFields += ",pk_uid";
        }
        recordSet = table.getDataProvider().query(queryBean.tableName, queryBean.queryFields,
                queryBean.queryFilter, queryBean.orderBy, limitStr);

        return recordSet;
    }

    /**
     * Splits on commas, trims each part and compares case-insensitively, so " PK_UID , name"
     * matches "pk_uid"; an empty list splits to one empty part and matches nothing.
     */
    private static boolean containsField(String fields, String field) {
        for (String f : fields.split(",")) {
            if (f.trim().equalsIgnoreCase(field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serializable, so a bean can be stored in an Intent or Bundle extra; it is also changed in
     * place by doInBackground and checkData.
     */
    public static class QueryBean implements Serializable {
        //表名
        public String tableName = "";

        //查询的字段
        public String queryFields = "*";

        //显示的字段 字段名连接起来 以逗号分割
        public String showFields = "";

        //查询的条件
        public String queryFilter = "";

        /**
         * Passed unchanged to the provider as the ordering argument; empty by default.
         */
        public String orderBy = "";

        //每页的个数
        public int pageSize = 10;

        //第一个记录序号 从0开始
        public int firstIndex = 0;

        //总的记录数
        public int totalDataSize;

        public QueryBean() {
        }

        /**
         * pageSize and firstIndex keep their defaults of 10 and 0.
         */
        public QueryBean(String tableName, String queryFields, String showFields, String queryFilter) {
            this.tableName = tableName;
            this.queryFields = queryFields;
            this.showFields = showFields;
            this.queryFilter = queryFilter;
        }

        public String getTableName() {
            return tableName;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public String getQueryFields() {
            return queryFields;
        }

        public void setQueryFields(String queryFields) {
            this.queryFields = queryFields;
        }

        public String getShowFields() {
            return showFields;
        }

        public void setShowFields(String showFields) {
            this.showFields = showFields;
        }

        public String getQueryFilter() {
            return queryFilter;
        }

        public void setQueryFilter(String queryFilter) {
            this.queryFilter = queryFilter;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getFirstIndex() {
            return firstIndex;
        }

        public void setFirstIndex(int firstIndex) {
            this.firstIndex = firstIndex;
        }

        public int getTotalDataSize() {
            return totalDataSize;
        }

        public void setTotalDataSize(int totalDataSize) {
            this.totalDataSize = totalDataSize;
        }

        public String getOrderBy() {
            return orderBy;
        }

        /**
         * Does nothing without a table name; otherwise it fills showFields from the table's normal
         * query field, or the first five query fields, and derives queryFields from showFields
         * only when queryFields is empty, which the "*" default never is.
         */
        public void checkData() {
            if (TextUtils.isEmpty(tableName)) {
                return;
            }

            if (TextUtils.isEmpty(showFields)) {
                Table table = DataManager.getInstance().getTable(tableName);
                showFields = table.getNormalQueryField();

                if (TextUtils.isEmpty(showFields)) {
                    showFields = getDefaultNormalField(table);
                }
            }

            // Removes surrounding spaces and a single leading comma, so " ,a,b" becomes "a,b".
            showFields = showFields.trim();
            if (showFields.startsWith(",")) {
                showFields = showFields.substring(1);
            }

            if (TextUtils.isEmpty(queryFields)) {
                Table table = DataManager.getInstance().getTable(tableName);
                if (!showFields.equals("*") &&
                        !containsField(showFields, table.getAutoIncrementField())) {
                    // With auto-increment field "id" and showFields "name,area" this gives
                    // "id,name,area"; if showFields already names id, queryFields is just
                    // showFields.
                    queryFields = table.getAutoIncrementField() + "," + showFields;
                } else {
                    queryFields = showFields;
                }
            }
        }

        /**
         * 如果设置没有设置需要显示的字段，给默认前5个显示字段
         */
        private String getDefaultNormalField(Table table) {
            // Builds ",f1,f2,..." from at most five fields and drops the first character; a table
            // with seven query fields yields its first five names, and one with none yields "".
            ArrayList<StructField> queryFields = table.getQueryStructFields();
            int fieldCount = queryFields.size();
            if(fieldCount > 5) {
                fieldCount = 5;
            }

            StringBuffer fieldBuffer = new StringBuffer();
            for(int i = 0; i < fieldCount; i++) {
                fieldBuffer.append(",");
                fieldBuffer.append(queryFields.get(i).sFieldName);
            }

            String defaultField = fieldBuffer.toString();
            if(!TextUtils.isEmpty(defaultField)) {
                defaultField = defaultField.substring(1);
            }
            return defaultField;
        }

        public boolean isEmpty() {
            // queryFields is not checked, only the table name and the display fields.
            return TextUtils.isEmpty(tableName) || TextUtils.isEmpty(showFields);
        }
    }

    /**
     * Called from onPostExecute on the UI thread with the query result, or null when the table
     * name is unknown.
     */
    public interface TaskListen {
        void onPostExecute(RecordSet recordSet);
    }

}
