/*
 * Opens one row of a table in a generated form, with the fields named by a check rule moved to the
 * front and marked as error fields. getData reads the table name, primary key value, current rule
 * and an optional rule list from the intent, along with the table's lock flag. loadViewAndData
 * then parses the form, loads the row through a primary-key filter and marks the rule's fields. It
 * makes the form read-only when the table is locked. showNext steps through the rule list and
 * reloads the same form view for the next rule.
 */
package com.draderio.mapzone.checkrule.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.uniform.builder.TableFormParser;
import com.draderio.mapzone.uniform.core.UniForm;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 默认显示查错结果的方式，一次只显示一个错误。是一用张单就可以显示了。
 */
public class DefaultShowCheckErrorActivity extends MzTitleBarActivity {

    /**
     * 默认显示信息
     */
    public String tableName;
    /**
     * Key value of the row to show; getQueryFilter combines it with primaryKeyFieldName.
     */
    public String primaryKeyValue;
    public UniFormView formView;
    public DataRow dataRow = null;
    public boolean isLocked;
    public UniForm form;
    /**
     * Default key column, replaced by the table's auto-increment field in setTableName when the
     * table is found.
     */
    public String primaryKeyFieldName = "PK_UID";
    public UniCheckRule checkRule;
    private TextView tvCheckRule;
    private ArrayList<UniCheckRule> checkRuleList;
    /**
     * Position in checkRuleList of the rule being shown, starting from the rule's own index.
     */
    private int index = 0;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setIsShowTitleBar(true);
        setContentView(R.layout.activity_default_showr_check_error);
        getData();
        initFormView();

    }

    private boolean getData() {
        Bundle intentExtras = getIntent().getExtras();
        tableName = intentExtras.getString("tableName");
        primaryKeyValue = intentExtras.getString("PRIMARY_KEY");
        Serializable sbj = intentExtras.getSerializable("checkRule");
        Serializable checkRuleListObj = intentExtras.getSerializable("checkRuleList");
        // Extras of the wrong type are ignored and leave these fields at their defaults.
        if (sbj != null && sbj instanceof UniCheckRule) {
            checkRule = (UniCheckRule) sbj;
            index = checkRule.getIndex();
        }
        if (checkRuleListObj != null && checkRuleListObj instanceof ArrayList<?>) {
            checkRuleList = (ArrayList<UniCheckRule>) checkRuleListObj;
        }
        // Without both a table name and a key value, getData stops here and loads neither the
        // title nor the lock flag.
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(primaryKeyValue)) {
            return false;
        }
        setTableName(tableName);
        Table table = DataManager.getInstance().getTableByName(tableName);
        // A non-empty lock flag must parse as an integer; 1 makes the form read-only and adds a red
        // suffix to the title.
        isLocked = !TextUtils.isEmpty(table.getStructInfo().getIsDataClockValue()) && Integer.valueOf(table.getStructInfo().getIsDataClockValue()) == 1;
        setTitle(getTitle(table));
        tvCheckRule = (TextView) findViewById(R.id.tv_title_error_check_rule);
        tvCheckRule.setText(checkRule.getName());
        if (checkRuleList != null && checkRuleList.size() > 0) {
        }
        return true;
    }

    private void showNext() {
        // Wraps round: with three rules, index 2 moves back to 0.
        if (index + 1 < checkRuleList.size()) {
            index++;
        } else {
            index = 0;
        }
        checkRule = checkRuleList.get(index);
        tvCheckRule.setText(checkRule.getName());

        loadViewAndData(formView);
    }

    /**
     * 获取标题
     */
    private CharSequence getTitle(Table table) {
        // When the table is locked, a red HTML suffix is appended and the title is returned as
        // Spanned text from Html.fromHtml. Otherwise the plain string is returned.
        String title = table.toString() + "（质检错误）";
        if (isLocked) {
            String lock = "<font color='red'>(属性已锁定)</font>";
            title += lock;
            return Html.fromHtml(title);
        }
        return title;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
        Table table = DataManager.getInstance().getTableByName(this.tableName);
        if (table != null) {
            this.primaryKeyFieldName = table.getAutoIncrementField();
        }
    }

    /**
     * 初始化表单视图对象
     */
    public void initFormView() {
        ScrollFormView scrollView = (ScrollFormView) findViewById(R.id.auto_from_view);
        UniFormView formView = scrollView.getFormView();
        loadViewAndData(formView);
    }

    private void loadViewAndData(UniFormView formView) {
        this.formView = formView;
        this.formView.setContentFitToView(true);
        this.form = this.getUniForm();
        // A null form shows an alert, and the view is left unprepared.
        if (form == null) {
            AlertDialogs.showAlertDialog(this, "获取表单失败，请检查工程或表单相关的配置。");
            return;
        }
        this.formView.prepareView(form);
        // Loads the row selected by the primary-key filter built in getQueryFilter.
        this.formView.loadData(tableName, getQueryFilter());
        if (checkRule != null) {
            String fields = checkRule.getShowFields();
            if (!TextUtils.isEmpty(fields)) {
                // The rule's comma-separated show fields are marked as error fields in the form.
                this.formView.setCheckRuleErrorField(tableName, fields.split(","));
            }
        }
        // 在最后初始化dataRow 的值
        if (dataRow != null) {
            // 以后支持动态刷新的时候，需要处理
            this.formView.createAllWidgets();
        }
        // dataRow is assigned only after the view is prepared, so on any later reload the branch
        // above recreates all widgets.
        dataRow = form.getDataRow(tableName, 0);
        // Read-only state follows the lock flag that getData read from the table's struct info.
        this.formView.setReadOnly(isLocked);
    }

    protected UniForm getUniForm() {
        TableFormParser parser = new TableFormParser();
        parser.setFieldCountInPerRow(getRowWidth());
        // CustomHelper reads checkRule's show fields, so checkRule must be set before the form is
        // parsed.
        parser.setParserHelper(new CustomHelper(checkRule.getShowFields()));
        this.form = parser.ParserFrom(this.tableName);
        return this.form;
    }

    /**
     * Gives one form column per 300 dp of screen width, and at least one. For example, 1080 px at
     * density 3 gives 1080 / 900 = 1 column, and 2560 px at density 2 gives 2560 / 600 = 4.
     */
    public int getRowWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float scal_density = metric.density;
        float sacled_density = 300 * scal_density;
        return Math.max(1, metric.widthPixels / (int) sacled_density);
    }

    /**
     * For key 12 and field PK_UID the result is PK_UID='12'; a key a'b becomes PK_UID='a''b'.
     */
    public String getQueryFilter() {
        // 转义单引号，避免主键值破坏查询条件
        return this.primaryKeyFieldName + "='" + String.valueOf(primaryKeyValue).replace("'", "''") + "'";
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    /**
     * Moves the rule's error fields to the front of the field list and keeps the remaining fields
     * in their original order.
     */
    private class CustomHelper extends TableFormParser.DefaultHelper {

        private final String errorFields;

        public CustomHelper(String fields) {
            // Commas at both ends let each field match as a whole name, ignoring case. A space
            // after a comma in the list keeps that name from matching.
            errorFields = "," + fields.toLowerCase() + ",";
        }

        @Override
        public ArrayList<StructField> getStructFields(String sTableName) {
            ArrayList<StructField> origianList = super.getStructFields(sTableName);
            ArrayList<StructField> newList = new ArrayList<>();
            for (StructField field : origianList) {
                if (errorFields.contains("," + field.sFieldName.toLowerCase() + ",")) {
                    // 如果为错误字段
                    newList.add(0, field);
                } else {
                    newList.add(field);
                }
            }
            return newList;
        }
    }
}
