/*
 * Lets the user pick a table from a spinner, build conditions in a QueryPagerView and open
 * QueryResultActivity with that table name and a where filter. Each query is stored through
 * QueryHistory and listed in lvHistory, where entries can be replayed, deleted or all cleared. The
 * spinner's first entry is a placeholder, so spinner position p maps to tables index p - 1 in the
 * listener, setSpinnerTable and getDatas. The tableName field is the shared selection state: the
 * spinner listener sets it, and query and addSelectItem refuse to run while it is empty.
 */
package cn.dradavo.mapzone.query;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.QueryResultActivity;
import cn.dradavo.mapzone.adapter.QueryHistoryAdapter;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.query.field.HistoryBean;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.fragment.BaseFragment;
import com.draderio.mapzone.widget.query.LoadTask;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemSelectedListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;

public class AdvancedQueryFragment extends BaseFragment<LoadTask.QueryBean> {

    /**
     * Text stored in a history record when the condition view yields an empty description.
     */
    public static final String QUERY_FILTER_EMPTYE = "全部";
    /**
     * Spinner entry at position 0; selecting it clears tableName instead of choosing a table.
     */
    public static final String EMPTY_TABLE_NAME = "请选择表名";

    private ListView lvHistory;
    private QueryPagerView selectView;
    /**
     * Real name of the chosen table, not the display text; empty means no table is chosen.
     */
    private String tableName;
    private QueryHistoryAdapter historyAdapter;
    private Spinner spTable;
    /**
     * Tables in spinner order, shifted by one because of the placeholder entry.
     */
    private ArrayList<Table> tables;
    /**
     * Replaced on every reload in upDateHistory, and the new list is handed to the adapter, so
     * positions in the adapter match this list.
     */
    private ArrayList<HistoryBean> histories;
    private QueryHistory historyHelper;


    //最上面的表名spinner选择监听, 选择对应的表名, 并且设置下面筛选器的表名
    private MzOnItemSelectedListener tableListen = new MzOnItemSelectedListener() {
        @Override
        public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {//请选择表名
                AdvancedQueryFragment.this.setTableName("");
                return;
            }

            // Removes the placeholder offset, e.g. spinner position 3 selects tables.get(2).
            int truePostion = position - 1;
            // If tables is null or too short, the selection is ignored and the previous tableName
            // stays.
            if (tables != null && tables.size() > truePostion) {
                Table table = tables.get(truePostion);
                AdvancedQueryFragment.this.setTableName(table.getTableName());
            }
        }

        @Override
        public void onNothingSelected_try(AdapterView<?> parent) {
        }
    };


    @Override
    public boolean beforeCloseListen() {
        return false;
    }

    @Override
    public void setData(LoadTask.QueryBean data) {

    }

    @Override
    public LoadTask.QueryBean saveData() {
        return null;
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced_query, container,
                false);
        // Must be set before initData, which reads the stored advanced histories through it.
        historyHelper = QueryHistory.getInstance(getActivity());
        initView(view);
        // Runs after initView because it needs lvHistory, and updatePager needs spTable and
        // tables.
        initData();
        return view;
    }

    private void initData() {
        MZLog.MZStabilityLog("");
        histories = historyHelper.getAdavancedHistories();
        historyAdapter = new QueryHistoryAdapter(getContext(), histories, this);
        lvHistory.setAdapter(historyAdapter);

        // Restores the spinner to the table of the first stored history entry; with no history the
        // placeholder stays selected.
        if (histories.size() > 0) {
            updatePager(histories.get(0));
        }
    }

    private void updatePager(HistoryBean history) {
        // Only the table is restored; the entry's conditions are not loaded into selectView.
        setSpinnerTable(history.tableName);
    }

    private void initView(View view) {
        view.findViewById(R.id.btn_query_item_advanced_select).setOnClickListener(
                new MzOnClickListener() {
                    @Override
                    public void onClick_try(View v) throws Exception {
                        query();
                    }
                });

        //选择框
        selectView = (QueryPagerView) view.findViewById(R.id.sv_advanced_select_fragment);

        spTable = (Spinner) view.findViewById(R.id.sp_table_advanced_fragment);
        tables = DataManager.getInstance().getQueryTables();
        ArrayList<String> data = getDatas(tables);
        ArrayAdapter<String> tableAdapter = new ArrayAdapter<String>(getContext(), R.layout
                .item_spinner_query, data);
        tableAdapter.setDropDownViewResource(R.layout.item_spinner_query);
        spTable.setAdapter(tableAdapter);
        spTable.setOnItemSelectedListener(tableListen);

        lvHistory = (ListView) view.findViewById(R.id.lv_history_fragment_advanced);

        // Starts the condition view with one condition row.
        selectView.addItem();

    }

    /**
     * Rebuilds the spinner entries from the current query tables, keeping the placeholder first;
     * the listener set in initView stays attached to the spinner.
     */
    public void updataQueryTables() {
        MZLog.MZStabilityLog("");
        tables = DataManager.getInstance().getQueryTables();
        ArrayList<String> data = getDatas(tables);
        ArrayAdapter<String> tableAdapter = new ArrayAdapter<String>(getContext(), R.layout
                .item_spinner_query, data);
        tableAdapter.setDropDownViewResource(R.layout.item_spinner_query);
        spTable.setAdapter(tableAdapter);
    }

    /**
     * Parses a "table:cond1,cond2" string, e.g. "road:a=1,b=2" gives tableName "road" and
     * conditions ["a=1", "b=2"]; without a colon only tableName is set.
     */
    private static class HistoryItem {

        //表名
        public String tableName = "";
        public String[] conditions = new String[0];

        public HistoryItem(String value) {
            String[] datas = value.split(":");
            int length = datas.length;
            if (datas == null || length == 0) {
                return;
            }

            if (length >= 1) {
                tableName = datas[0];
            }
            if (length >= 2) {
                conditions = datas[1].split(",");
            }
        }
    }

    /**
     * Replays a stored query directly, so no new history entry is added.
     */
    public void queryByHistory(HistoryBean history) {
        query(history.tableName, history.fitler);
    }

    public void clearHistory() {
        //是否需要清除当前的所有的历史记录
        if (histories.size() <= 0) {
            Toast.makeText(getContext(), "当前历史项为空,不需要清除", Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialogs.getInstance().showCustomViewDialog(getContext(), Constances
                .app_name, "确定清除当前的所有的历史记录", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                dialog.dismiss();
                // Any button other than cancel counts as confirming the clear.
                switch (view.getId()) {
                    case R.id.dialog_cancel:
                        break;
                    default:
                        historyHelper.clearAdavancedHistories();
                        upDateHistory();

                        // The success toast appears only if the reloaded list is actually empty.
                        if (histories.size() <= 0) {
                            Toast.makeText(getContext(), "历史记录清除成功", Toast.LENGTH_LONG)
                                    .show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Reloads from storage instead of editing the list in place, so the adapter shows exactly what
     * the helper stored.
     */
    private void upDateHistory() {
        histories = historyHelper.getAdavancedHistories();
        historyAdapter.setData(histories);
        historyAdapter.notifyDataSetChanged();
    }

    public static class QueryFilter {
        public String tableName;
        public String filter;

        public QueryFilter(String tableName, String filter) {
            this.tableName = tableName;
            this.filter = filter;
        }
    }

    @Override
    public String getTitle() {
        return "查询";
    }

    private void setSpinnerTable(String tableName) {

        if (TextUtils.isEmpty(tableName)) {
            return;
        }

        // If no table has this name, the spinner keeps its current selection.
        int count = tables.size();
        for (int index = 0; index < count; index++) {
            if (tables.get(index).getTableName().equals(tableName)) {
                // Adds one for the placeholder; when the selection changes, the spinner listener
                // then calls setTableName.
                spTable.setSelection(index + 1);
                break;
            }
        }
    }

    private void query() {
        if (TextUtils.isEmpty(tableName)) {
                Toast.makeText(getContext(), "请选择表名", Toast.LENGTH_SHORT).show();
                return;
        }
        String whereFilter = selectView.getWhereFilter();

        // getWhereFilter returns this marker text when a condition row is incomplete; in that case
        // nothing is queried or recorded.
        if("填写不完整".equals(whereFilter)){
            Toast.makeText(getContext(), "数据填写不完整", Toast.LENGTH_LONG).show();
        }else {
            query(tableName, whereFilter);
            // The history entry is written after the result screen is started, using the view's
            // text description and the raw filter.
            addHistory(tableName, selectView.toString(), whereFilter);
        }
    }

    private void query(String name, String filter) {
        QueryFilter queryFilter = new QueryFilter(name, filter);
        Intent intent = new Intent(getContext(), QueryResultActivity.class);
        // QueryResultActivity reads these two extras by key, so the keys must match on both sides.
        intent.putExtra("tableName", queryFilter.tableName);
        intent.putExtra("filter", queryFilter.filter);
        startActivity(intent);
    }

    private void addHistory(String tableName,
                            String tText, String whereFilter) {
        if (TextUtils.isEmpty(tText)) {
            tText = QUERY_FILTER_EMPTYE;
        }
        if (whereFilter == null) {
            whereFilter = "";
        }
        String name = getTableAliasName(tableName);
        // Stores a record shaped like alias～description！tableName～filter, e.g. alias "Roads",
        // description "width>3", name "road", filter "width>3" gives "Roads～width>3！road～width>3",
        // using full-width separators.
        historyHelper.addAdvancedHistory(name + "～" + tText + "！" + tableName + "～" + whereFilter);
        upDateHistory();
    }

    private void addSelectItem() {
        // Refuses to add a condition row until a table is chosen, since conditions depend on the
        // table.
        if (TextUtils.isEmpty(tableName)) {
            Toast.makeText(getContext(), "请选择表名", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        selectView.addItem();
    }

    public void deleteHistoryByPosition(int position) {
        // The position comes from the list adapter and indexes the same histories list; the
        // shortened list is written back whole, then reloaded.
        histories.remove(position);
        historyHelper
                .setAdavancedHistories(histories);
        upDateHistory();
    }

    private void setTableName(String tableName) {

        this.tableName = tableName;
        // Keeps the condition view on the same table as the fragment, so its fields match the
        // chosen table.
        selectView.setTableName(tableName);
    }

    private String getTableAliasName(String tableName) {
        int count = tables.size();
        for (int index = 0; index < count; index++) {
            if (tables.get(index).getTableName().equals(tableName)) {
                // Returns the same text that getDatas shows in the spinner for this table.
                return tables.get(index).toString();
            }
        }
        // Falls back to the raw name when the table is not in the current list.
        return tableName;
    }


    private ArrayList<String> getDatas(ArrayList<Table> tables) {
        ArrayList<String> datas = new ArrayList<String>();
        // The placeholder always comes first, so adapter index i + 1 holds tables index i; with
        // null tables only the placeholder is listed.
        datas.add(EMPTY_TABLE_NAME);

        if (tables == null)
            return datas;

        int count = tables.size();
        Table table = null;
        for (int index = 0; index < count; index++) {
            table = tables.get(index);
            datas.add(table.toString());
        }

        return datas;
    }

}
