/*
 * Hosts the conditional query page: onCreate binds query history to the open data set's name, then
 * adds an AdvancedQueryFragment and simulates a tap on the advanced tab. A title-bar menu offers
 * two actions: clearing that fragment's history, or opening a dialog where each query table can be
 * toggled as queryable. Each toggle goes straight to the shared DataProperties and refreshes the
 * fragment. The properties are written to the open structure path only when the dialog is
 * dismissed. Back and the back view both return to the home page, and each resume records the
 * query page as the current query status.
 */
package cn.dradavo.mapzone.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.query.AdvancedQueryFragment;
import cn.dradavo.mapzone.query.MessageHelper;
import cn.dradavo.mapzone.query.QueryHistory;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataProperties;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;

public class QueryActivity extends MzTitleBarActivity {
    /**
     * Config key under which this page and QueryResultActivity record which of them was last
     * resumed; the two QUERY_STATUS_* values below are the only ones these files write under it.
     */
    public static final String QUERY_STATUS = "query status";
    public static final int QUERY_STATUS_QUERY_PAGER = 0;
    public static final int QUERY_STATUS_QUERY_RESULT = 1;
    private FrameLayout advancedFragment;
    private View advancedQuery;
    private AdvancedQueryFragment advancedQueryFragment;
    /**
     * Reloaded from DataManager each time the layer dialog opens; both the dialog rows and the
     * toggle handler read table membership from it.
     */
    private DataProperties dataProperties;
    private FeatureSelectAdapter featureSelectAdapter;
    private FrameLayout fuzzyFragment;
    private View fuzzyQuery;
    private ArrayList<Table> tables;
    private MessageHelper.Action closeDialog = new MessageHelper.Action() {
        @Override
        public int getActionType() {
            return 0;
        }

        @Override
        public MessageHelper.Param doAction(MessageHelper.Param param) {
            return null;
        }
    };
    /**
     * Positions follow the label order built in showPopupMenu: 0 is clear history and 1 is the
     * layer dialog, and any other position is ignored. For example, tapping the second entry gives
     * position 1, which skips the first test and opens the dialog.
     */
    private MzOnItemClickListener menuListen = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> adapterView, View view, int position, long id) {
            if (position != 0) {
                if (position != 1) {
                    return;
                }
                setActionInfo("可查询图层");
                QueryActivity.this.showFeatureSeleteDialog();
                return;
            }
            setActionInfo("清除历史");
            QueryActivity.this.advancedQueryFragment.clearHistory();
        }
    };
    /**
     * Handles the back view and the two query tabs; a tab tap only switches which fragment
     * container is visible.
     */
    private MzOnClickListener listen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            int id = view.getId();
            if (id == R.id.ll_back_act_select) {
                QueryActivity.this.closePager();
            } else if (id == R.id.tv_fuzzy_query_act_select) {
                // Exactly one of the two containers is shown at a time.
                QueryActivity.this.fuzzyFragment.setVisibility(View.VISIBLE);
                QueryActivity.this.advancedFragment.setVisibility(View.GONE);
            } else if (id == R.id.tv_advanced_query_act_select) {
                QueryActivity.this.fuzzyFragment.setVisibility(View.GONE);
                QueryActivity.this.advancedFragment.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Fetches fresh properties and a fresh query table list, so every opening reflects the current
     * data set. Each row tap flips one table in or out of the queryable set, redraws the
     * checkboxes and asks the fragment to update its query tables.
     */
    private void showFeatureSeleteDialog() {
        this.dataProperties = DataManager.getInstance().getProperties();
        this.tables = DataManager.getInstance().getQueryTables(false);
        LinearLayout linearLayout = (LinearLayout) View.inflate(this.context, R.layout.feature_select, null);
        ListView listView = (ListView) linearLayout.findViewById(R.id.feature_select_lv);
        this.featureSelectAdapter = new FeatureSelectAdapter(this.tables);
        listView.setAdapter(this.featureSelectAdapter);
        listView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes this.tables, the same list the adapter draws from, so row
                // and table stay aligned.
                Table table = QueryActivity.this.tables.get(position);
                // A table already queryable is removed and any other is added; both calls are
                // keyed by table name.
                if (QueryActivity.this.dataProperties.isQueryableTable(table)) {
                    QueryActivity.this.dataProperties.removeQueryableTable(table.getTableName());
                } else {
                    QueryActivity.this.dataProperties.addQueryableTable(table.getTableName());
                }
                QueryActivity.this.featureSelectAdapter.notifyDataSetChanged();
                QueryActivity.this.advancedQueryFragment.updataQueryTables();
            }
        });
        AlertDialogs.getInstance();
        // Saving happens here rather than on each toggle, so several toggles in one opening are
        // written together when the dialog closes.
        AlertDialogs.showCustomViewDialog(this.context, Constances.app_name, linearLayout).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                QueryActivity.this.dataProperties.saveProperties(FileUtils.getOpenStructPath());
            }
        });
    }

    @Override
    protected boolean keycodeBack() {
        if (closePager()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true unconditionally; keycodeBack uses the result as its handled flag.
     */
    private boolean closePager() {
        MapzoneApplication.getInstance().returnHomePage();
        return true;
    }

    @Override
    protected void onCreate_try(Bundle bundle) {
        super.onCreate_try(bundle);
        setTitle("条件查询");
        setActionInfo("执行条件查询");
        setContentView(R.layout.activity_select);
        // History is scoped to the open data set's name before the view and its fragment are
        // created.
        initHistory();
        initView();
        addMenuButton(R.drawable.icon_more_bg, new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                QueryActivity.this.showPopupMenu(view);
            }
        });
        MZLog.MZStabilityLog("QueryActivity，执行条件查询");
    }

    private void showPopupMenu(View view) {
        ArrayList<Integer> icons = new ArrayList<>();
        icons.add(Integer.valueOf(R.drawable.ic_mlist_popup_delete));
        icons.add(Integer.valueOf(R.drawable.ic_layer_property_pressed));
        ArrayList<String> labels = new ArrayList<>();
        labels.add("清除历史");
        labels.add("可查询图层");
        new MListPopupWindow(this, view, icons, labels, this.menuListen).show();
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        // Records that the query page, not the result page, is current. QueryResultActivity
        // writes QUERY_STATUS_QUERY_RESULT.
        MapzoneConfig.getInstance().putInt(QUERY_STATUS, QUERY_STATUS_QUERY_PAGER);
    }

    private void initHistory() {
        QueryHistory.getInstance(getBaseContext()).setDataName(DataManager.getInstance().getDataName());
    }

    private void initView() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        this.advancedQueryFragment = new AdvancedQueryFragment();
        // The fragment is kept in a field because the menu's clear-history entry and the layer
        // dialog both call into it later.
        supportFragmentManager.beginTransaction().add(R.id.fragment_content_advanced_query_selectactivity, this.advancedQueryFragment).commit();
        this.advancedFragment = (FrameLayout) findViewById(R.id.fragment_content_advanced_query_selectactivity);
        this.advancedQuery = findViewAndSetListen(R.id.tv_advanced_query_act_select);
        findViewAndSetListen(R.id.ll_back_act_select);
        // Simulates a tap on the advanced tab so its click handling runs once at start-up,
        // selecting that tab by default.
        this.advancedQuery.performClick();
    }

    private void setSelectView(View view) {
        this.fuzzyQuery.setBackgroundResource(R.color.white);
        this.advancedQuery.setBackgroundResource(R.color.white);
        view.setBackgroundResource(R.color.gps_blue);
    }

    @Override
    protected void onDestroy_try() throws Exception {
        super.onDestroy_try();
    }

    /**
     * Lists the given tables by alias, each with a checkbox. The checked state is recomputed from
     * dataProperties on every draw, so notifyDataSetChanged after a toggle is enough to refresh
     * it.
     */
    private class FeatureSelectAdapter extends BaseAdapter {
        private ArrayList<Table> tables;

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        public FeatureSelectAdapter(ArrayList<Table> tables) {
            this.tables = tables;
        }

        @Override
        public int getCount() {
            return this.tables.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            View itemView = View.inflate(QueryActivity.this.context, R.layout.feature_select_item, null);
            TextView textView = (TextView) itemView.findViewById(R.id.name);
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.isquery);
            Table table = this.tables.get(position);
            textView.setText(table.getTableAliasName());
            if (QueryActivity.this.dataProperties.isQueryableTable(table)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            return itemView;
        }
    }
}
