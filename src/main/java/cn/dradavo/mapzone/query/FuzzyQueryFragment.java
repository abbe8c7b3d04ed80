/*
 * Drives a fuzzy search screen: the user picks a table in a spinner, chooses which of its fields
 * to match in a multi-choice dialog and types text. The search launches QueryResultActivity with
 * the table name and a where clause that ORs a LIKE '%text%' test over those fields. Each search
 * is stored in the fuzzy history of QueryHistory as "query:tableAlias:fields"; tapping a listed
 * entry parses it with HistoryItem, refills the text, selects the table, restores the fields and
 * reruns the search. Choosing a table rebuilds fields, fieldNames and fieldsSelected, which are
 * indexed alike, and historyFields carries a history entry's fields across that table change until
 * setTableName uses them.
 */
package cn.dradavo.mapzone.query;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.QueryActivity;
import cn.dradavo.mapzone.activity.QueryResultActivity;
import cn.dradavo.mapzone.query.field.HistoryBean;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.listen.MzOnItemSelectedListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;

public class FuzzyQueryFragment extends MzTryFragment {
    private QueryActivity activity;
    private View contentView;
    private Spinner spTable;
    /**
     * Empty means no table is chosen; setField and fuzzySelect refuse to run while it is empty.
     */
    private String tableName = "";
    private EditText etInput;
    /**
     * Placeholder kept at spinner position 0, so spinner position p maps to tables index p - 1.
     */
    public static final String EMPTY_TABLE_NAME = "请选择表名";
    private ArrayList<Table> tables;
    private QueryHistory historyHelper;
    private ArrayList<StructField> fields;
    /**
     * Fields the search matches; replaced by setSelectFields, and emptied and refilled in place by
     * PositiveListen.
     */
    private ArrayList<StructField> selectField = new ArrayList<>();
    /**
     * fieldNames and fieldsSelected run parallel to fields and are rebuilt by setTableName for
     * each table; the dialog shows the first and edits the second in place.
     */
    private String[] fieldNames;
    private boolean[] fieldsSelected;
    private ArrayList<HistoryBean> histories;
    private ListView lvHistory;
    private View btnClearHistroy;
    /**
     * Alias names of fields from a history entry, waiting for setTableName to apply them once the
     * table changes; reset to null after use.
     */
    private String[] historyFields = null;
    /**
     * Lets the first history restore after creation fill the form without searching; later
     * restores run the search.
     */
    private boolean isFirstInitData = true;

    private void setQureyField(String field){
        etInput.setHint(field);
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_fuzzy_query, container, false);
        // historyHelper must be set before initView, whose upDateHistory loads histories, and
        // initView must run before initData, which reads histories.
        historyHelper = QueryHistory.getInstance(getContext());
        activity = (QueryActivity) getActivity();
        initView(contentView);
        initData();

        return contentView;
    }

    private void initData() {
        // Index 0 is the newest entry because QueryHistory returns its list newest first; with no
        // history the form stays empty.
        if (histories.size() > 0) {
            updatePager(new HistoryItem(histories.get(0).aliasName));
        }
    }

    private void initView(View parentView) {
        etInput = (EditText) parentView.findViewById(R.id.et_input_fuzzy_fragment);
        findViewAndSetListen(R.id.rlbtn_set_fuzzy_fragment);
        findViewAndSetListen(R.id.btn_search_fuzzy_fragment);
        findViewAndSetListen(R.id.rlbtn_clear_fuzzy_fragment);
        btnClearHistroy = findViewAndSetListen(R.id.tlbtn_clear_history_fuzzy_fragment);
        lvHistory = (ListView) parentView.findViewById(R.id.lv_history_fuzzy_query);
        lvHistory.setOnItemClickListener(new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the histories list backing the adapter, as upDateHistory
                // replaces both together.
                HistoryBean historyBean = histories.get(position);
                updatePager(new HistoryItem(historyBean.aliasName));

            }
        });
        upDateHistory();

        spTable = (Spinner) parentView.findViewById(R.id.sp_table_fuzzy_fragment);

        tables = DataManager.getInstance().getQueryTables(false);
        ArrayList<String> tableNames = getTableNames(tables);

        ArrayAdapter<String> tableNamesAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tableNames);
        tableNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTable.setAdapter(tableNamesAdapter);
        spTable.setOnItemSelectedListener(tableListen);
    }


    private void updatePager(HistoryItem historyItem) {
        etInput.setText(historyItem.queryStr);
        // historyFields must be set before setTableSpinner, because the table change it triggers
        // reaches setTableName, which reads it. A stored field part of "" gives an empty array,
        // not null, so the history branch still runs and selects nothing; the search then falls
        // back to the table's normal fields in getWhereFilter.
        historyFields = historyItem.selectFields;
        setTableSpinner(historyItem.tableName);
    }

    /**
     * Matches by display name (toString) and marks each hit in fieldsSelected; names with no match
     * are skipped and the result follows the order of aliasNames. It relies on setTableName having
     * just reset every flag to false.
     */
    private void setSelectFieldsByAliasName(String[] aliasNames) {
        ArrayList<StructField> tempArrayList = new ArrayList<StructField>();
        int aliasNamesSize = aliasNames.length;
        int fiedsSize = fields.size();
        for (int i = 0; i < aliasNamesSize; i++) {
            for (int j = 0; j < fiedsSize; j++) {
                if (fields.get(j).toString().equals(aliasNames[i])) {
                    fieldsSelected[j] = true;
                    tempArrayList.add(fields.get(j));
                    break;
                }
            }
        }
        setSelectFields(tempArrayList);
    }

    /**
     * Same as setSelectFieldsByAliasName, but matches against the stored field name sFieldName.
     */
    private void setSelectFieldsByName(String[] names) {
        ArrayList<StructField> tempArrayList = new ArrayList<StructField>();
        int namesSize = names.length;
        int fiedsSize = fields.size();
        for (int i = 0; i < namesSize; i++) {
            for (int j = 0; j < fiedsSize; j++) {
                if (fields.get(j).sFieldName.equals(names[i])) {
                    fieldsSelected[j] = true;
                    tempArrayList.add(fields.get(j));
                    break;
                }
            }
        }
        setSelectFields(tempArrayList);
    }

    /**
     * Takes the list as the new selection and shows it as the input hint: fields A and B build
     * ",A,B", and substring(1) drops the leading comma to give "A,B"; with no fields the hint asks
     * the user to set them.
     */
    private void setSelectFields(ArrayList<StructField> tempField) {
        selectField = tempField;

        String tempStr = "";
        for (int j = 0; j < tempField.size(); j++) {
            tempStr += "," + tempField.get(j).toString();

        }

        if (tempStr.isEmpty())
            setQureyField("请设置要查询的字段");
        else
            setQureyField(tempStr.substring(1));

    }

    private void setTableSpinner(String tableAliasName){
        // An empty or unknown alias leaves the spinner and the table as they are.
        if(TextUtils.isEmpty(tableAliasName)){
            return;
        }
        int size = tables.size();
        for (int i = 0; i < size; i++) {
            if (tables.get(i).getTableAliasName().equals(tableAliasName)) {
                // Selecting the position already shown would not notify tableListen, so
                // setTableName is called directly; otherwise setSelection leaves the call to
                // tableListen.
                if (i + 1 == spTable.getSelectedItemPosition()) {
                    setTableName(tables.get(i).getTableName());
                } else {
                    spTable.setSelection(i + 1);
                }
                return;
            }
        }
    }


    private void upDateHistory() {
        // Re-reads the stored list each time and swaps in a new adapter; the clear button is
        // hidden while there is nothing to clear.
        histories = historyHelper.getFuzzyHistories();
        ArrayAdapter<HistoryBean> mArrayAdapter = new ArrayAdapter<HistoryBean>(getContext(),
                R.layout.item_history_listview, histories);
        lvHistory.setAdapter(mArrayAdapter);
        if (histories.size() == 0) {
            btnClearHistroy.setVisibility(View.GONE);
        } else {
            btnClearHistroy.setVisibility(View.VISIBLE);
        }
    }


    private void setField() {
        // fieldNames and fieldsSelected exist only after a table is chosen, so the dialog is
        // blocked until then.
        if (TextUtils.isEmpty(tableName)) {
            Toast.makeText(getContext(), "请选择表名",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog();
    }

    private void showDialog() {
        // The dialog toggles fieldsSelected directly through dialogListen; only the positive
        // button turns the flags into selectField.
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle("选择要查询的字段")
                .setMultiChoiceItems(fieldNames, fieldsSelected, dialogListen)
                .setPositiveButton("确定", PositiveListen).setNegativeButton("取消", null)
                .create().show();
    }

    private void setTableName(String tableName) {
        this.tableName = tableName;
        // An empty name only records that no table is chosen.
        if (tableName.isEmpty()) {
            return;
        }
        Table table = DataManager.getInstance().getTableByName(tableName);
        fields = table.getQueryStructFields();

        int fieldSize = fields.size();

        // All flags start false so the selection helpers below mark only the chosen fields.
        fieldsSelected = new boolean[fieldSize];
        fieldNames = new String[fieldSize];
        StructField tempField;
        for (int i = 0; i < fieldSize; i++) {
            tempField = fields.get(i);
            fieldNames[i] = tempField.toString();
            fieldsSelected[i] = false;
        }


        // Selection source, in order: fields from a history entry, then the table's normal query
        // fields, then the first five fields.
        if (historyFields != null) {
            setSelectFieldsByAliasName(historyFields);
            historyFields = null;
            if (!isFirstInitData) {
                // Passing true runs the search without writing the same entry to history again.
                fuzzySelect(true);
            } else {
                isFirstInitData = false;
            }
            return;
        }

        String nomalFields = table.getNormalQueryField();

        if (TextUtils.isEmpty(nomalFields)) {
            setDefaultSelectFields();
            return;
        }
        // Normal fields are split on commas and matched by sFieldName.
        setSelectFieldsByName(nomalFields.split(","));
    }

    private void setDefaultSelectFields() {
        ArrayList<StructField> defauSelWord = new ArrayList<StructField>();
        // Takes at most five: a table with 3 fields selects all 3, one with 8 selects the first 5.
        final int size = Math.min(5, fields.size());
        for (int i = 0; i < size; i++) {
            fieldsSelected[i] = true;
            defauSelWord.add(this.fields.get(i));
        }
        setSelectFields(defauSelWord);
    }


    // =======对话框设置监听=======
    private DialogInterface.OnMultiChoiceClickListener dialogListen = new DialogInterface.OnMultiChoiceClickListener() {

        public void onClick(DialogInterface dialog, int which,
                            boolean isChecked) {
            // which is the row index, equal to the index into fields because fieldNames was built
            // in that order.
            fieldsSelected[which] = isChecked;

        }
    };

    private DialogInterface.OnClickListener PositiveListen = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            // Rebuilds the selection in fields order from the flags; setSelectFields then keeps
            // this same list and updates the hint.
            selectField.clear();

            final int size = fieldsSelected.length;
            for (int i = 0; i < size; i++) {
                if (fieldsSelected[i]) {
                    selectField.add(fields.get(i));
                }
            }

            setSelectFields(selectField);
        }
    };


    private MzOnClickListener listen = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            // One listener serves the four buttons registered through findViewAndSetListen, told
            // apart by view id.
            switch (v.getId()) {
                case R.id.rlbtn_set_fuzzy_fragment:
                    setField();
                    break;
                case R.id.btn_search_fuzzy_fragment:
                    fuzzySelect();
                    break;
                case R.id.rlbtn_clear_fuzzy_fragment:
                    setInputText("");

                    break;
                case R.id.tlbtn_clear_history_fuzzy_fragment:
                    clearHistory();
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * isCall is true when a history entry is rerun, so no new entry is written; a search started
     * by the button passes false.
     */
    private void fuzzySelect(boolean isCall) {
        if (TextUtils.isEmpty(tableName)) {
            Toast.makeText(getContext(), "请选择表名",
                    Toast.LENGTH_SHORT).show();

            return;
        }
        String queryStr = etInput.getText().toString();
        String whereFilter = null;
        // An empty query gives an empty filter, which is still sent to the result screen.
        whereFilter = getWhereFilter(queryStr, selectField);

        Query(whereFilter);

        if (!isCall) {
            addHistory(queryStr);
        }

    }

    private void fuzzySelect() {
        fuzzySelect(false);
    }


    /**
     * Stores "query:tableAlias:fields", e.g. "river:Rivers:Name,Code", the form HistoryItem
     * parses, then reloads the list shown.
     */
    private void addHistory(String queryStr) {

        String fields = getfields(selectField);

        final int size = selectField.size();
        if (size == 0) {
            fields = "";
        }
        String tableAliasName = getTableAliasName();

        String hisory = queryStr + ":" + tableAliasName + ":" + fields;
        historyHelper.addFuzzyHistory(hisory);
        upDateHistory();
    }

    /**
     * Joins display names with commas and no trailing comma: [A, B] gives "A,B", an empty list
     * gives "".
     */
    private String getfields(ArrayList<StructField> fields) {
        StringBuffer buffer = new StringBuffer();
        int size = fields.size();
        for (int i = 0; i < fields.size(); i++) {
            if (i != 0) {
                buffer.append(",");
            }
            buffer.append(fields.get(i).toString());
        }
        return buffer.toString();
    }

    /**
     * 获取表的默认模糊查询字段
     */
    private ArrayList<StructField> getNormalField(String tableName) {
        // Maps the table's normal field names onto StructFields of the current fields list in
        // listed order; names not in fields are skipped, and no normal fields yields an empty
        // list.
        ArrayList<StructField> normalFields = new ArrayList<>();
        Table table = DataManager.getInstance().getTable(tableName);
        String nomalFields = table.getNormalQueryField();
        if (TextUtils.isEmpty(nomalFields)) {
            return normalFields;
        }
        String[] fields = nomalFields.split(",");
        int fieldCnt = this.fields.size();
        for (int i = 0; i < fields.length; i++) {
            for (int j = 0; j < fieldCnt; j++) {
                StructField structField = this.fields.get(j);
                if (structField.sFieldName.equals(fields[i])) {
                    normalFields.add(structField);
                    break;
                }
            }
        }
        return normalFields;
    }


    private void Query(String whereFilter) {
        // The filter object only carries the two values into the extras "tableName" and "filter".
        AdvancedQueryFragment.QueryFilter filter = new AdvancedQueryFragment.QueryFilter(tableName, whereFilter);
        Intent intent = new Intent(getContext(), QueryResultActivity.class);
        intent.putExtra("tableName", filter.tableName);
        intent.putExtra("filter", filter.filter);
        startActivity(intent);
    }

    private String getTableAliasName(){
        // Finds the current table by name and returns its label (toString), falling back to the
        // raw name when it is not in tables.
        int size = tables.size();
        for (int i = 0; i < size; i++) {
            if (tables.get(i).getTableName().equals(tableName)) {
                return tables.get(i).toString();
            }
        }
        return tableName;
    }

    /**
     * 获取where条件
     * @param queryStr 查询的内容
     * @param selectFields 查询的字段
     */
    private String getWhereFilter(String queryStr, ArrayList<StructField> selectFields){
        // With no chosen fields the table's normal query fields are used; if those are empty too
        // the filter is empty.
        if (selectFields.size() == 0) {
            selectFields = getNormalField(tableName);
        }

        StringBuffer buffer = new StringBuffer();
        if (queryStr.isEmpty())
            return buffer.toString();

        // 转义单引号，避免破坏SQL语句
        String baseWhere = " like '%" + queryStr.replace("'", "''") + "%'";
        // One LIKE test per field joined by or: query a'b over NAME and CODE gives "NAME like
        // '%a''b%' or CODE like '%a''b%'".
        int size = selectFields.size();
        if (size >= 1)
            buffer.append(selectFields.get(0).sFieldName + baseWhere);
        for (int i = 1; i < size; i++) {
            buffer.append(" or ");
            buffer.append(selectFields.get(i).sFieldName + baseWhere);
        }
        return buffer.toString();
    }

    // 设置输入框的内容
    private void setInputText(String text) {
        etInput.setText(text);
    }

    // 获取表名
    private ArrayList<String> getTableNames(ArrayList<Table> tables) {
        ArrayList<String> tableNames = new ArrayList<String>();
        // The placeholder goes first so each table's spinner position is its index plus one; null
        // tables leave only the placeholder.
        tableNames.add(EMPTY_TABLE_NAME);
        if (tables == null)
            return tableNames;

        int size = tables.size();
        for (int i = 0; i < size; i++) {
            tableNames.add(tables.get(i).toString());
        }
        return tableNames;
    }

    private void clearHistory() {
        AlertDialogs.getInstance().
                showCustomViewDialog(getContext(), "删除提醒", "您是否要清除当前的所有的历史记录",
                        false, new AlertDialogs.DialogOnClickListener() {
                            @Override
                            public void onClickListener_try(View view, Dialog dialog) {
                                // The dialog closes on either button; only the cancel button skips
                                // the clearing.
                                dialog.dismiss();
                                if (view.getId() == R.id.dialog_cancel) {
                                    return;
                                }
                                historyHelper.clearFuzzyHistories();
                                upDateHistory();
                            }
                        });
    }

    private MzOnItemSelectedListener tableListen = new MzOnItemSelectedListener() {

        @Override
        public void onItemSelected_try(AdapterView<?> parent,
                                       View view, int position, long id) {

            // Position 0 is the placeholder, so no table is selected.
            if (position == 0) {
                setTableName("");
                return;
            }


            // Shift past the placeholder to the tables index; an index outside tables is ignored.
            position--;
            if (tables == null || tables.size() <= position)
                return;
            Table table = tables.get(position);
            setTableName(table.getTableName());
        }

        @Override
        public void onNothingSelected_try(
                AdapterView<?> parent) {
        }
    };

    /**
     * Parses "query:tableAlias:fields", splitting at the last two colons so the query may contain
     * colons. "ab:T:" leaves selectFields empty.
     */
    private static class HistoryItem {

        /**
         * Holds the table alias part of the history string, which setTableSpinner matches against
         * table aliases.
         */
        public String tableName = "";
        public String queryStr = "";
        private String[] selectFields = new String[]{};

        public HistoryItem(String tempHistory) {

            // A query with colons keeps them: "a:b:Roads:Name" gives ["a:b", "Roads", "Name"].
            // With fewer than two usable colons it falls back to split, so "ab:Roads" gives a
            // query and a table and "ab" only a query.
            int fieldsSep = tempHistory.lastIndexOf(':');
            int tableSep = fieldsSep > 0 ? tempHistory.lastIndexOf(':', fieldsSep - 1) : -1;
            String[] strItems = tableSep < 0 ? tempHistory.split(":")
                    : new String[]{tempHistory.substring(0, tableSep),
                    tempHistory.substring(tableSep + 1, fieldsSep), tempHistory.substring(fieldsSep + 1)};

            int size = strItems.length;

            if (strItems == null)
                return;

            if (strItems == null || size == 0)
                return;

            // Parts that are missing keep their empty defaults.
            if (size >= 1)
                queryStr = strItems[0];
            if (size >= 2)
                tableName = strItems[1];
            if (size >= 3 && !strItems[2].isEmpty()) {
                String selectFieldStr = strItems[2];
                selectFields = selectFieldStr.split(",");
            }
        }
    }

    private View findViewAndSetListen(int id) {
        // Searches contentView, so it only works after onCreateView_try has inflated it.
        View v = contentView.findViewById(id);
        v.setOnClickListener(listen);
        return v;
    }
}
