/*
 * Shows a table's query results in a fragment, driven by intent extras for a table name, a filter,
 * an optional query bean and a go-back value. Subclasses decide what is stored through saveData
 * and may override goBack. A local broadcast from the field-settings screen updates and saves the
 * table's display fields and then rebuilds the fragment. A menu action turns a simple equality
 * filter into a compact string for the grouping statistics screen.
 */
package cn.dradavo.mapzone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.groupingstatistics.GroupingStatisticsActivity;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.widget.query.LoadTask;
import com.draderio.mapzone.widget.query.QueryResultFragment;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.io.Serializable;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public abstract class DataListActivity extends MzTitleBarActivity {
    public static final String INTENT_KEY_TABLE_NAME = "tableName";
    public static final String INTENT_KEY_FILTER = "filter";
    public static final String INTENT_KEY_GO_BACK = "goBack";
    /**
     * Read from the INTENT_KEY_GO_BACK extra, with 0 when absent; public so subclasses can act on
     * it.
     */
    public int goBack = 0;
    private String tableName;
    private String tableAliasName;
    private String filter;
    private LoadTask.QueryBean queryBean;
    private Struct struct;
    private FeatureLayer featureLayer;
    /**
     * Handles the display-field result: it stores the fields on the table structure, saves them to
     * the open structure file and copies the field string into any query bean. Every received
     * intent then rebuilds the fragment.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "查询显示字段":
                    MZLog.MZStabilityLog("");
                    String showFields = intent.getStringExtra("INTENTLAYERADVANCESEVALUE");
                    ArrayList fields = intent.getCharSequenceArrayListExtra("SHOWFIELDSFORQUERYRESULT");
                    struct.setFieldsInListView(fields);
                    struct.setFieldsInListViewStr(showFields);
                    struct.saveProperties(FileUtils.getOpenStructPath());
                    if (queryBean != null) {
                        queryBean.showFields = showFields;
                    }
                    break;
            }
            initFragment();
        }
    };

    QueryResultFragment queryFragment = null;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_search_result1);

        setTitle("返回");
        initData();
        // Must run after initData, because the table name comes from the intent, and before
        // initFragment, which reads the display fields from struct.
        struct = DataManager.getInstance().getTable(this.tableName).getStructInfo();
        initFragment();
        registReceiver();
        addMenuButton("设置显示字段", new MzOnClickListener() {
            @Override
            public void onClick_try(final View v) throws Exception {
                Intent intent = new Intent();
                intent.setClass(DataListActivity.this, FeatureLayerAdvancedSettingItem.class);
                intent.putExtra("TableName", tableName);
                intent.putExtra("INTENTLAYERADVANCESETITLE", "查询显示字段");
                intent.putExtra("INTENTLAYERADVANCESEVALUE", struct.getFieldsInListViewStr());
                startActivity(intent);
            }
        });
        addMenuButton("分组统计", new MzOnClickListener() {

            @Override
            public void onClick_try(final View v) throws Exception {
                // Builds a "field:value;field:value" string from a filter made only of equality
                // conditions joined by "and". A filter with "or", with no "and", or with any
                // condition lacking a quoted value gives an empty string.
                String filterSql;
                if (TextUtils.isEmpty(filter)) {
                    filterSql = "";
                } else {
                    if (filter.contains("and") && !filter.contains("or")) {
                        // Example: "XIAN = '01' and XIANG = '02'" splits into two conditions.
                        // "XIAN = '01'" splits on "=" and then on quotes into " " and "01", which
                        // gives "XIAN:01". The joined result is "XIAN:01;XIANG:02".
                        String[] str_filter = filter.split("\\s+and\\s+");
                        filterSql = "";
                        for (int i = 0; i < str_filter.length; i++) {
                            String str_filters[] = str_filter[i].split("=");
                            String[] str_values = str_filters.length > 1 ? str_filters[1].split("'") : new String[0];
                            if (str_values.length < 2) {
                                filterSql = "";
                                break;
                            }
                            String temsql = str_filters[0].trim().toString() + ":" +
                                    str_values[1].trim().toString();
                            if (TextUtils.isEmpty(filterSql)) {
                                filterSql = temsql;
                            } else {
                                filterSql = filterSql + ";" + temsql;
                            }
                        }
                    } else {
                        filterSql = "";
                    }
                }

                Intent intent = new Intent(DataListActivity.this, GroupingStatisticsActivity.class);
                intent.putExtra("grouping_statistics_table_name", tableName);
                // The raw filter is passed on in parentheses, next to the simplified string.
                intent.putExtra("QUERYFILTERSQL", "(" + filter + ")");
                intent.putExtra("QUERYFILTERSTR", filterSql);
                startActivity(intent);
            }
        });
    }

    private void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("查询显示字段");
        // Registered with the local broadcast manager, so only in-app broadcasts with this action
        // arrive; onDestroy_try unregisters it.
        LocalBroadcastManager.getInstance(DataListActivity.this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy_try() throws Exception {
        super.onDestroy_try();
        LocalBroadcastManager.getInstance(DataListActivity.this).unregisterReceiver(receiver);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        MZLog.MZStabilityLog("");
        Bundle data = getIntent().getExtras();
        // A query bean, when present, takes priority over the table name and filter in
        // initFragment.
        Serializable serializable = data.getSerializable("queryBean");
        if (serializable != null && serializable instanceof LoadTask.QueryBean) {
            this.queryBean = (LoadTask.QueryBean) serializable;
        }
        this.tableName = data.getString(INTENT_KEY_TABLE_NAME);
        this.filter = data.getString(INTENT_KEY_FILTER);
        goBack = data.getInt(DataListActivity.INTENT_KEY_GO_BACK, 0);
        // Lets each subclass record the table and filter this screen was opened with.
        saveData(tableName, filter);

    }

    @Override
    public boolean beforeActivityFinish() {
        // Both closing paths go through goBack, which subclasses may override.
        goBack();
        return false;
    }

    protected void goBack() {
        closeActivity();
    }

    @Override
    protected boolean keycodeBack() {
        goBack();
        return true;
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        MZLog.MZStabilityLog("");
        // With a query bean, a new fragment is built on every call. Otherwise one fragment is
        // created once and then refreshed with the current display fields and filter. With neither
        // a bean nor a table name, nothing is shown.
        if (this.queryBean != null) {
            this.queryFragment = new QueryResultFragment();
            this.queryFragment.setQueryBean(queryBean);
        } else {
            if (TextUtils.isEmpty(tableName)) {
                return;
            }
            if (this.queryFragment == null) {
                this.queryFragment = QueryResultFragment.getInstance(this.tableName, this.filter);
            }
            this.queryFragment.refresh(this.tableName, this.struct.getFieldsInListViewStr(), this.filter);
        }
        repaceFragment(R.id.fragment_query_result_activity, queryFragment);

    }

    public abstract void saveData(String tableName, String filter);

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        // Waits 500 ms on a background thread, then sets the fragment title on the UI thread,
        // giving the fragment time after the activity resumes.
        new Thread(new MzRunnable(context) {

            @Override
            public void run_try(Context t) throws Exception {
                try {
                    Thread.sleep(500);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            queryFragment.initTitle();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
