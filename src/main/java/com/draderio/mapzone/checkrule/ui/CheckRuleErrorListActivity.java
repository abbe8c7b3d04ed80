/*
 * Shows the rows that fail one check rule as a list, with a header of field columns, and lets the
 * user open a single failing row. onCreate_try reads the rule, target table name, filter and
 * display type from the intent extras. It then builds the header and the adapter from one shared
 * field array. Each onResume_try re-runs the rule and hands the resulting rows to the adapter. A
 * tap first offers the row id to a registered ICheckRuleListen, and falls back to
 * DataCheckHelper's own viewer only when no listener exists or the listener returns false.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.ICheckRuleListen;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

/**
 * 类作用描述 显示错误信息
 */
public class CheckRuleErrorListActivity extends MzTitleBarActivity {

    /**
     * Extra keys read back in initData. A caller must put the rule, as a Serializable, under
     * INTENT_KEY_CHECKRULE, because initView reads its name and fields directly.
     */
    public final static String INTENT_KEY_CHECKRULE = "checkRule";

    public final static String INTENT_KEY_FILTER = "filter";

    public final static String INTENT_KEY_TABLENAME = "tableName";

    private UniCheckRule checkRule;

    private String data_tableName;

    /**
     * Read from the extra "showErrorType", defaulting to 0, and used only when DataCheckHelper
     * opens a row.
     */
    private int showErrorType;

    private String data_filter;

    private ListView lvErrorList;

    private CheckRuleErrorListAdapter adapter;

    /**
     * Rows from the latest check run. It stays null until the first run's result arrives, which
     * the click handler guards against.
     */
    private ArrayList<DataRow> errorData;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_check_rule_error_list);
        // initData must run before initView, since building the views reads checkRule.
        initData();
        initView();
    }

    private void initView() {
        TextView tvName = (TextView) findViewById(R.id.tv_check_rule_name_error_list_activity);
        tvName.setText(checkRule.getName());
        // The same array feeds both the header and the adapter, so header column i and row cell i
        // name the same field.
        String[] showFieldArray = getShowFieldArray(checkRule);
        initTitle(showFieldArray);
        lvErrorList = (ListView) findViewById(R.id.lv_check_rule_error_list_activity);
        adapter = new CheckRuleErrorListAdapter(this, checkRule);
        adapter.setShowFields(showFieldArray);
        lvErrorList.setAdapter(adapter);
        lvErrorList.setOnItemClickListener(new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // A tap that arrives before the first result, or at a position past the current
                // list, is ignored.
                if (errorData == null || errorData.size() <= position) {
                    return;
                }
                DataRow row = errorData.get(position);
                ICheckRuleListen checkRuleListen = DataCheckHelper.getInstance().getCheckRuleListen();
                ArrayList<String> list = new ArrayList<>();
                list.add(row.getId());
                // A listener returning true has handled the row itself, so the default viewer is
                // skipped.
                if (checkRuleListen != null && checkRuleListen.openCheckRuleErrorData(
                        CheckRuleErrorListActivity.this, checkRule,
                        checkRule.getTableName(), list)) {
                    return;
                }
                DataCheckHelper.getInstance().openCheckRuleErrorData(CheckRuleErrorListActivity.this,
                        null,
                        checkRule, row.getTableName(), row.getId(),
                        showErrorType);
            }

        });
    }

    @Override
    protected void onResume_try() {
        // Re-runs the check each time the activity resumes, so the list matches the data as it is
        // when the activity returns to the front.
        updateListView();
    }

    /**
     * When the rule's show-fields are "*", picks the table's first five field names, upper-cased
     * and skipping the names in the exclusion string. For example, fields PK_UID, NAME, AREA,
     * OBJECTID, CODE, TYPE, OWNER, DATE give NAME, AREA, CODE, TYPE, OWNER. Otherwise the comma
     * list is split as written, without trimming each entry. An unknown table gives an empty array
     * and so no columns.
     */
    private String[] getShowFieldArray(UniCheckRule checkRule) {
        String[] showFieldArray = new String[0];
        String showField = checkRule.getShowFields().trim();
        if (showField.equals("*")) {
            Table table = DataManager.getInstance().getTableByName(
                    checkRule.getTableName());
            if (table == null) {
                return showFieldArray;
            }
            ArrayList<String> list = new ArrayList<>();
            // 找出前5个业务字段
            ArrayList<StructField> structFields = table.getStructFields();
            for (StructField field : structFields) {
                String fieldName = field.sFieldName.toUpperCase();
                String except = ",PK_UID,JOINID,MZGUID,OBJECTID,";
                // Wrapping the name in commas makes the match whole-name, so a field such as UID
                // is not skipped just because PK_UID contains it.
                if (!except.contains(","+fieldName+",")) {
                    list.add(fieldName);
                    if (list.size() >= 5) {
                        break;
                    }
                }
            }
            showFieldArray = new String[list.size()];
            list.toArray(showFieldArray);
            return showFieldArray;
        } else {
            return showField.split(",");
        }
    }

    /**
     * Each header column is a one-line, centred TextView with zero width and weight 1, so the
     * columns split the header width equally, as the adapter's cells do.
     */
    private void initTitle(String[] showFieldArray) {
        setTitle("质检错误列表");
        String tableName = checkRule.getTableName();
        Table table = DataManager.getInstance().getTableByName(tableName);
        LinearLayout llHeadTitle = (LinearLayout) findViewById(R.id.ll_head_title_check_error);
        LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置TextView的基本布局，两边等比拉伸
        textViewLayout.weight = 1;

        TextView fieldView;
        int len = showFieldArray.length;
        for (int i = 0; i < len; i++) {
            fieldView = new TextView(this);
            fieldView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);// 字体大小
            fieldView.setMaxLines(1);// 只显示一行
            fieldView.setEllipsize(TextUtils.TruncateAt.END);
            fieldView.setTextColor(0xff000000);
            fieldView.setGravity(Gravity.CENTER);
            // 设置字段中文名
            fieldView.setText(getFieldName(table, showFieldArray[i]));
            llHeadTitle.addView(fieldView, textViewLayout);
        }
    }

    /**
     * Returns StructField.toString for a field the table knows, and otherwise returns the name
     * unchanged, including when the table is null.
     */
    private String getFieldName(Table table, String fieldName) {
        if (table != null) {
            StructField field = table.getStructField(fieldName);
            if (field != null) {
                fieldName = field.toString();
            }
        }
        return fieldName;
    }

    /**
     * 描述：加载显示数据。
     */
    private void updateListView() {
        // doingOperate produces the rows and resultOperate applies them to the adapter.
        new MzCommonTask(context, "") {

            @Override
            protected void onPreExecute_try() throws Exception {
                super.onPreExecute_try();
            }

            @Override
            protected Object doingOperate() throws Exception {
                Table table = DataManager.getInstance().getTableByName(checkRule.getTableName());
                // A missing table yields null, which resultOperate treats as the signal to close
                // the activity.
                if (table == null) {
                    return null;
                }
                // Runs the rule against the table's data provider, narrowed by the table name and
                // filter taken from the intent.
                return checkRule.executeCheck(table.getDataProvider(),
                        data_tableName, data_filter);
            }

            @Override
            protected boolean resultOperate(Context mContext, Object result) throws Exception {
                // doingOperate returns either null or executeCheck's result, which is used here as
                // a list of DataRow.
                ArrayList<DataRow> list = (ArrayList<DataRow>) result;
                if (list == null) {
                    CheckRuleErrorListActivity.this.finish();
                    return true;
                }
                // The adapter keeps this same list object, so the click handler's position lookup
                // in errorData matches what the list shows.
                errorData = list;
                adapter.setData(errorData);
                adapter.notifyDataSetChanged();
                return true;
            }
        }.execute();
    }

    private void initData() {
        // The extras bundle must be present. A missing table name or filter simply stays null.
        Bundle bundle = this.getIntent().getExtras();
        this.checkRule = (UniCheckRule) bundle.getSerializable(INTENT_KEY_CHECKRULE);
        this.data_tableName = bundle.getString(INTENT_KEY_TABLENAME);
        this.showErrorType = bundle.getInt("showErrorType", 0);
        this.data_filter = bundle.getString(INTENT_KEY_FILTER);
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }
}
