/*
 * Searches a comma-separated list of configured tables for the words typed into a text box and
 * shows the matching rows in a paged list. Every text change resets paging state and calls
 * loadData, which builds a SQL LIKE filter per table and stores the filter, field list and display
 * template in maps keyed by table name. The scroll listener reuses those maps to load further
 * pages, and the inner adapter uses the templates to render rows with the query words highlighted.
 * All handlers share totalDataRows and index it by list position. Tapping a row that has a
 * geometry opens its side form and zooms the map to it.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;

/**
 * 基础配置字符模糊查询
 */
public class FuzzySearchFragment2 extends MzTryFragment {
    private EditText query_dic_select_et;
    private ListView query_dictionary_select_lv;
    private FuzzySearchResultAdapter fuzzySearchResultAdapter;
    private BaseMainActivity activity;
    private View parentView;
    /**
     * Every row currently shown, in the order the tables were queried; list position equals index
     * here, which the click handler, scroll handler and adapter all rely on.
     */
    private ArrayList<DataRow> totalDataRows = new ArrayList<>();
    /**
     * Per-table display template containing #field# placeholders, filled by loadData and read by
     * the adapter for each row of that table.
     */
    private Map<String, String> tableFormat = new HashMap<>();
    private String fuzzySearchHint = "";
    /**
     * Page size; 0 means no paging, so loadData queries every table in full and the scroll handler
     * adds no LIMIT of its own.
     */
    private int fuzzySearchPageNumInt = 0;
    private String fuzzySearchTable = "";
    /**
     * Rows requested beyond the first page; each scroll to the end adds one page size, so the
     * target total is fuzzySearchPageNumInt + queryIndex.
     */
    private int queryIndex = 0;
    private String queryContent;
    /**
     * Per-table WHERE text built by loadData and reused by the scroll handler when paging.
     */
    private Map<String, String> tableFilter = new HashMap<>();
    private Map<String, String> tableFields = new HashMap<>();
    /**
     * Set once a paging round ends below its target total, which stops further scroll loading
     * until the text changes again.
     */
    private boolean isQueryAllData = false;


    public FuzzySearchFragment2() {
        // Registers with the application stack; the cancel button and onDestroy_try remove it
        // again.
        MapzoneApplication.getInstance().addStack(this);
    }

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        activity = (BaseMainActivity) getActivity();
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fuzzy_search_pop_p, container, false);
        // initData must run before initView, because initView reads fuzzySearchHint to set the
        // hint.
        initData();
        initView();
        int width = activity.getResources().getDimensionPixelSize(R.dimen.fuzzy_search_width);
        // The panel is 1.5 times the configured width tall, for example 400 px wide gives 600 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (width * 1.5));
        parentView.setLayoutParams(params);
        return parentView;
    }

    private void initData() {
        fuzzySearchTable = DataManager.getInstance().getProperties().getFuzzySearchTable();
        fuzzySearchHint = DataManager.getInstance().getProperties().getFuzzySearchHint();
        String temp = DataManager.getInstance().getProperties().getFuzzySearchPageNum();
        // A non-numeric page number makes Integer.parseInt throw NumberFormatException; empty or 0
        // leaves paging off.
        if (!TextUtils.isEmpty(temp) && Integer.parseInt(temp) != 0) {
            fuzzySearchPageNumInt = Integer.parseInt(temp);
        }
    }

    private void initView() {
        query_dic_select_et = parentView.findViewById(R.id.query_dic_select_et);
        if (!TextUtils.isEmpty(fuzzySearchHint)) {
            query_dic_select_et.setHint(fuzzySearchHint);
        }
        query_dictionary_select_lv = parentView.findViewById(R.id.query_dictionary_select_lv);
        LinearLayout fuzzy_search_cancel_IV = parentView.findViewById(R.id.fuzzy_search_cancel);
        LinearLayout query_dic_clear = parentView.findViewById(R.id.query_dic_clear);
        fuzzy_search_cancel_IV.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // commitAllowingStateLoss lets the removal go ahead even if the activity state has
                // already been saved.
                activity.getSupportFragmentManager().beginTransaction().remove(FuzzySearchFragment2.this).commitAllowingStateLoss();
                MapzoneApplication.getInstance().removeStack(FuzzySearchFragment2.this);
            }
        });
        query_dictionary_select_lv.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                DataRow dataRow = totalDataRows.get(position);
                // Rows without a geometry do nothing when tapped.
                IGeometry geometry = (IGeometry) dataRow.getGeometry();
                if (geometry != null) {
                    activity.showSideForm(dataRow.getTableName(), dataRow.getId(), "1");
                    MapzoneApplication.getInstance().getGeoMap().zoomToAndSelect(dataRow.getTableName(), dataRow.getId());
                }
            }
        });
        // 滚动到最后一条时分页加载下一页，当前表不足一页时继续查询后续的表
        query_dictionary_select_lv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (isQueryAllData) return;
                int lastVisiblePosition = query_dictionary_select_lv.getLastVisiblePosition();
                // -1 is returned when no rows are visible, such as for an empty list.
                if (lastVisiblePosition == -1) return;
                // Loads more only when the last visible row is the final loaded row.
                if (lastVisiblePosition + 1 == totalDataRows.size()) {
                    // With a page size of 20 and 20 rows shown, queryIndex goes from 0 to 20, so
                    // the target total becomes 40.
                    queryIndex += fuzzySearchPageNumInt;
                    String tableName = totalDataRows.get(totalDataRows.size() - 1).getTableName();
                    List<String> tables = Arrays.asList(fuzzySearchTable.split(","));
                    // The loop starts at the table of the last loaded row, so earlier tables in
                    // the list are not queried again.
                    int k = tables.indexOf(tableName);
                    // With empty query text nothing is queried and the list is only refreshed.
                    if (!TextUtils.isEmpty(queryContent)) {
                        for (int j = k; j < tables.size(); j++) {
                            String tableName2 = tables.get(j);
                            Table table = DataManager.getInstance().getTable(tableName2);
                            String filter = tableFilter.get(tableName2);
                            String fields = tableFields.get(tableName2);
                            if (tableName.equals(tableName2)) {
                                // Continues the table the last shown row came from, starting after
                                // the rows already loaded from that table, so with a page size of
                                // 20 and 20 rows loaded from it, it asks for LIMIT 20 OFFSET 20.
                                int tableOffset = 0;
                                for (DataRow loadedRow : totalDataRows) {
                                    if (tableName2.equals(loadedRow.getTableName())) {
                                        tableOffset++;
                                    }
                                }
                                String str = filter + " LIMIT " + fuzzySearchPageNumInt + " OFFSET " + tableOffset;
                                ArrayList<DataRow> dataRows = table.Query(fields, str).getDataRows();
                                totalDataRows.addAll(dataRows);
                                // Stops as soon as the target total is reached, leaving later
                                // tables for the next scroll.
                                if (totalDataRows.size() >= fuzzySearchPageNumInt + queryIndex) break;
                            } else {
                                // Later tables are asked only for the shortfall: with a target of
                                // 40 and 33 rows loaded, this requests LIMIT 7 OFFSET 0.
                                String str = filter + " LIMIT " + (fuzzySearchPageNumInt + queryIndex - totalDataRows.size()) + " OFFSET " + 0;
                                ArrayList<DataRow> dataRows = table.Query(fields, str).getDataRows();
                                totalDataRows.addAll(dataRows);
                                if (totalDataRows.size() >= fuzzySearchPageNumInt + queryIndex) break;
                            }
                        }
                        // Falling short after the loop means every remaining table ran out of
                        // rows, so paging stops.
                        if (totalDataRows.size() < fuzzySearchPageNumInt + queryIndex) {
                            isQueryAllData = true;
                        }
                    }
                    // The adapter reads totalDataRows directly, so this makes the list pick up the
                    // appended rows.
                    fuzzySearchResultAdapter.notifyDataSetChanged();
                }
            }
        });
        query_dic_select_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a fresh search: paging resets, the list empties and loadData
                // queries all tables again.
                queryIndex = 0;
                isQueryAllData = false;
                totalDataRows.clear();
                queryContent = query_dic_select_et.getText().toString();
                loadData();
            }
        });
        query_dic_clear.setOnClickListener(new MzOnClickListener() {

            @Override
            public void onClick_try(View view) throws Exception {
                // Setting empty text fires afterTextChanged, which clears the rows and builds an
                // empty adapter.
                query_dic_select_et.setText("");
            }

        });
    }

    private void loadData() {
        // The query work runs inside run_try, labelled by setActionInfo.
        new TryRunMethod(activity) {
            @Override
            public void run_try(Context context) throws Exception {
                setActionInfo("查询数据");
                String[] tables = fuzzySearchTable.split(",");
                // When the query text is empty no table is queried, and the adapter below is
                // created over the cleared list.
                if (!TextUtils.isEmpty(queryContent)) {
                    for (int i = 0; i < tables.length; i++) {
                        String tableName = tables[i];
                        Table table = DataManager.getInstance().getTable(tableName);
                        Struct structInfo = table.getStructInfo();
                        String fuzzySearchFormat = structInfo.getFuzzySearchFormat();
                        // A missing template or search field shows a dialog and stops at this
                        // table; rows already gathered from earlier tables are still shown.
                        if (TextUtils.isEmpty(fuzzySearchFormat)) {
                            AlertDialogs.getInstance();
                            AlertDialogs.showCustomViewDialog(activity, "请到高级配置文件中配置" + tableName + "的模糊查询的结果显示语句");
                            break;
                        }
                        tableFormat.put(tableName, fuzzySearchFormat);
                        String fuzzySearchField = structInfo.getFuzzySearchField();
                        if (TextUtils.isEmpty(fuzzySearchField)) {
                            AlertDialogs.getInstance();
                            AlertDialogs.showCustomViewDialog(activity, "请到高级配置文件中配置" + tableName + "的模糊查询的被查询字段");
                            break;
                        }
                        // The filter ORs a LIKE over every search field for one word and ANDs the
                        // words together; fields "name,code" and text "ab cd" give (name like
                        // '%ab%' or code like '%ab%' ) and (name like '%cd%' or code like '%cd%'
                        // ).
                        String[] split = fuzzySearchField.split(",");
                        List<String> queryContents = Arrays.asList(queryContent.split(" "));
                        String filter = "";
                        for (int j = 0; j < queryContents.size(); j++) {
                            String s = queryContents.get(j);
                            // Splitting on single spaces leaves empty tokens for repeated spaces;
                            // they are skipped here.
                            if (!TextUtils.isEmpty(s)) {
                                s = s.trim();
                                // 转义单引号，防止拼入SQL语句
                                s = s.replace("'", "''");
                                if (!TextUtils.isEmpty(filter)) {
                                    filter = filter + " and ";
                                }
                                if (split.length > 0) {
                                    for (int k = 0; k < split.length; k++) {
                                        String temp = split[k];
                                        // Field names are lowercased before going into the SQL
                                        // text.
                                        temp = temp.toLowerCase();
                                        if (split.length == 1) {
                                            filter = filter + "(" + temp + " like '%" + s + "%' )";
                                        } else {
                                            if (k == 0) {
                                                filter = filter + "(" + temp + " like '%" + s + "%'";
                                            } else {
                                                if (k == split.length - 1) {
                                                    filter = filter + " or " + temp + " like '%" + s + "%' )";
                                                } else {
                                                    filter = filter + " or " + temp + " like '%" + s + "%' ";
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Stored so the scroll handler can page this table with the same filter
                        // and columns.
                        tableFilter.put(tableName, filter);
                        // The same list is passed as the queried columns, so result rows hold only
                        // these fields.
                        tableFields.put(tableName, fuzzySearchField);
                        ArrayList<DataRow> dataRows;
                        // Without paging every table is queried in full. Otherwise each table is
                        // queried for up to a full page while the total is below page size. The
                        // first result set can therefore hold more than one page when several
                        // tables contribute.
                        if (fuzzySearchPageNumInt == 0 || totalDataRows.size() < fuzzySearchPageNumInt) {
                            if (fuzzySearchPageNumInt != 0) {
                                String str = filter + " LIMIT " + fuzzySearchPageNumInt + " OFFSET " + 0;
                                dataRows = table.Query(fuzzySearchField, str).getDataRows();
                            } else {
                                dataRows = table.Query(fuzzySearchField, filter).getDataRows();
                            }
                            totalDataRows.addAll(dataRows);
                        }
                    }
                }
                // A new adapter is set on every search; the scroll handler then refreshes this
                // instance.
                fuzzySearchResultAdapter = new FuzzySearchResultAdapter();
                query_dictionary_select_lv.setAdapter(fuzzySearchResultAdapter);
            }
        };
    }

    @Override
    public void onDestroy_try() throws Exception {
        // Unregisters from the application stack that the constructor added to.
        MapzoneApplication.getInstance().removeStack(this);
        super.onDestroy_try();
    }

    private class FuzzySearchResultAdapter extends BaseAdapter {
        /**
         * One layout-params object, sized from the item-height dimension, is shared by all item
         * views.
         */
        private LinearLayout.LayoutParams params;

        public FuzzySearchResultAdapter() {
            float height_float = activity.getResources().getDimension(R.dimen.fuzzy_search_item_height);
            int height = (int) (height_float * 1);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new item layout and adds its own TextView to it.
            View view = View.inflate(activity, R.layout.fuzzy_search_item, null);
            LinearLayout fuzzy_search_ll = view.findViewById(R.id.fuzzy_search_ll);
            // Even and odd positions get alternating background selectors.
            if (position % 2 == 0) {
                fuzzy_search_ll.setBackgroundResource(R.drawable.query_result_selector1);
            } else {
                fuzzy_search_ll.setBackgroundResource(R.drawable.query_result_selector2);
            }

            fuzzy_search_ll.setLayoutParams(params);
            if (totalDataRows.size() > position) {
                DataRow dataRow = totalDataRows.get(position);
                String tableName = dataRow.getTableName();
                String fuzzySearchFormat = tableFormat.get(tableName);
                // The template is lowercased before substitution, and the "#name#" match is
                // case-sensitive, so only placeholders matching a returned field name exactly are
                // filled; others stay as literal text.
                fuzzySearchFormat = fuzzySearchFormat.toLowerCase();
                int fieldCount = dataRow.getFieldCount();
                for (int j = 0; j < fieldCount; j++) {
                    String fieldName = dataRow.getFieldName(j);
                    if (fuzzySearchFormat.contains("#" + fieldName + "#")) {
                        String value = dataRow.getValue(fieldName);
                        fuzzySearchFormat = fuzzySearchFormat.replace("#" + fieldName + "#", value);
                    }
                }
                // Only the first #table_name# is replaced, with the table's alias name.
                if (fuzzySearchFormat.contains("#table_name#")) {
                    String tableAliasName = DataManager.getInstance().getTable(tableName).getTableAliasName();
                    StringBuilder stringBuilder = new StringBuilder(fuzzySearchFormat);
                    int index = fuzzySearchFormat.indexOf("#table_name#");
                    stringBuilder.replace(index, index + "#table_name#".length(), tableAliasName);
                    fuzzySearchFormat = stringBuilder.toString();
                }
                TextView textView = new TextView(activity);
                if (!fuzzySearchFormat.isEmpty()) {
                    // Both the shown text and the query words are lowercased, so matching ignores
                    // case and the displayed text is lowercase.
                    String lowerCase2 = fuzzySearchFormat.toLowerCase();
                    SpannableString spannableString = new SpannableString(lowerCase2);
                    // Each non-empty query word is highlighted red and bold at every place it
                    // occurs.
                    List<String> mm = Arrays.asList(queryContent.split(" "));
                    for (int k = 0; k < mm.size(); k++) {
                        String sss = mm.get(k);
                        if (!TextUtils.isEmpty(sss)) {
                            sss = sss.trim();
                            String zw1 = sss.toLowerCase();
                            if (lowerCase2.contains(zw1)) {
                                int ofs = lowerCase2.indexOf(zw1);
                                if (ofs >= 0) {
                                    //设置字体颜色
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FA6B6B")), ofs, ofs + sss.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    //设置字体加粗
                                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), ofs, ofs + sss.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // Searches again from one past the last match, so overlapping
                                    // matches are found as well: "aa" in "aaa" is marked at 0 and
                                    // 1. The loop ends when indexOf returns -1.
                                    while (ofs != -1) {
                                        ofs = ofs + 1;
                                        ofs = lowerCase2.indexOf(zw1, ofs);
                                        if (ofs > 0) {
                                            //设置字体颜色
                                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FA6B6B")), ofs, ofs + sss.length(),
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            //设置字体加粗
                                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), ofs, ofs + sss.length(),
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    textView.setText(spannableString);
                }
                // The highlighted text is appended to the item layout; an empty template leaves
                // the TextView blank.
                fuzzy_search_ll.addView(textView);
            }
            return view;
        }

        @Override
        public int getCount() {
            return totalDataRows.size();
        }

        @Override
        public Object getItem(int pos) {
            return totalDataRows.get(pos);
        }

        @Override
        public long getItemId(int id) {
            // The item id is simply its position.
            return id;
        }


    }
}
