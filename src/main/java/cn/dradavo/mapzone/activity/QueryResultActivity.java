/*
 * Shows query results through the inherited DataListActivity list, under a result title. When the
 * inherited goBack field is 0, three things happen: resuming records QUERY_STATUS_QUERY_RESULT,
 * saveData stores the table name and filter in MapzoneConfig, and going back first starts
 * QueryActivity. With any other value, only the inherited behaviour runs.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

public class QueryResultActivity extends DataListActivity {
    public static final String CONFIG_KEY_FILTER = "query_result_filter";
    public static final String CONFIG_KEY_TABLE_NAME = "query_result_tableName";
    public static final String INTENT_KEY_QUERY_BEAN = "queryBean";

    @Override
    protected void onCreate_try(Bundle bundle) {
        super.onCreate_try(bundle);
        setTitle("查询结果");
        setActionInfo("执行查询结果");
        MZLog.MZStabilityLog("QueryResultActivity，执行查询结果");
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        if (this.goBack == 0) {
            // The counterpart of the QUERY_STATUS_QUERY_PAGER that QueryActivity writes on resume.
            MapzoneConfig.getInstance().putInt(QueryActivity.QUERY_STATUS, QueryActivity.QUERY_STATUS_QUERY_RESULT);
        }
    }

    @Override
    public void saveData(String tableName, String filter) {
        // The table name and filter are kept under the CONFIG_KEY_* keys only in the goBack == 0
        // case, matching when QUERY_STATUS_QUERY_RESULT is written.
        if (this.goBack == 0) {
            MapzoneConfig.getInstance().putString(CONFIG_KEY_TABLE_NAME, tableName);
            MapzoneConfig.getInstance().putString(CONFIG_KEY_FILTER, filter);
        }
    }

    @Override
    protected void goBack() {
        if (this.goBack == 0) {
            // QueryActivity is started before super.goBack(), so the query page opens as this page
            // leaves.
            startActivity(QueryActivity.class);
        }
        super.goBack();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy_try() throws Exception {
        super.onDestroy_try();
    }
}
