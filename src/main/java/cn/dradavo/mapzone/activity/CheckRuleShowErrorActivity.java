/*
 * Shows one record flagged by a quality-check rule as a form, with the rule's error fields placed
 * first. onCreate_try runs getData, which reads the table name, primary key, current rule and
 * optional rule list from the intent extras and sets the lock flag and title. initFormView then
 * loads the form through loadViewAndData. That order matters because building the form reads
 * tableName, primaryKeyFieldName, checkRule and isLocked. showNext cycles through checkRuleList
 * and reloads the same view for the next rule.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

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
import com.calvira.dradavo.utils.MZLog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 质检规则错误处理表单
 *
 */
public class CheckRuleShowErrorActivity extends MzTitleBarActivity {

	public UniFormView formView;
	public UniForm form;// 表单结构框架
	public String tableName;// 表名称
	public boolean isLocked;// 是否属性已锁定

	public UniCheckRule checkRule; // 质检规则
	public String primaryKeyValue;
	/**
	 * Key column used by the query filter; setTableName swaps in the table's auto-increment field
	 * when the table is found.
	 */
	public String primaryKeyFieldName = "PK_UID";

	/**
	 * Null until the first load finishes; once it is set, later loads such as the one from
	 * showNext rebuild every widget.
	 */
	public DataRow dataRow = null; // 表单数据行，不空时重新创建控件

	private TextView tvCheckRule; // 质检规则名称

	private ArrayList<UniCheckRule> checkRuleList;
	/**
	 * Position in checkRuleList, seeded from the incoming rule's own index so that showNext
	 * continues after it.
	 */
	private int index = 0;

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setIsShowTitleBar(true);
		setActionInfo("质检错误提示界面初始化");
		setContentView(R.layout.activity_show_error_check_rule);

		getData();

		initFormView();
	}

	private boolean getData() {
		MZLog.MZStabilityLog("");

		Bundle bundle = getIntent().getExtras();// 接收传送过来的数据
		tableName = bundle.getString("tableName");
		primaryKeyValue = bundle.getString("PRIMARY_KEY");
		Serializable checkRuleExtra = bundle.getSerializable("checkRule");
		Serializable checkRuleListExtra = bundle.getSerializable("checkRuleList");
		if (checkRuleExtra != null && checkRuleExtra instanceof UniCheckRule) {
			checkRule = (UniCheckRule) checkRuleExtra;
			index = checkRule.getIndex();
		}
		if (checkRuleListExtra != null && checkRuleListExtra instanceof ArrayList<?>) {
			checkRuleList = (ArrayList<UniCheckRule>) checkRuleListExtra;
		}

		// When either value is missing, this returns false before the title, lock flag and rule
		// label are set.
		if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(primaryKeyValue)) {
			return false;
		}
		setTableName(tableName);

		Table tb = DataManager.getInstance().getTableByName(tableName);
		if (tb != null) {
			// True only when the struct info value parses to 1: "1" locks, "0" or empty does not,
			// and non-numeric text throws from Integer.valueOf.
			isLocked = !TextUtils.isEmpty(tb.getStructInfo().getIsDataClockValue()) && Integer.valueOf(tb.getStructInfo().getIsDataClockValue()) == 1 ? true : false;
			this.setTitle(getTitle(tb));
		}
		tvCheckRule = (TextView) this.findViewById(R.id.tv_title_error_check_rule);
		tvCheckRule.setText(checkRule.getName());
		if (checkRuleList != null) {
			checkRuleList.size();
		}
		return true;
	}

	private class CustomHelper extends TableFormParser.DefaultHelper {
		private final String errorFields;

		public CustomHelper(String showFields) {
			// Commas around the list let contains match whole names only, case-insensitively:
			// "a,b" becomes ",a,b,", so a field named "ab" tests ",ab," and misses.
			this.errorFields = ("," + (showFields == null ? "" : showFields.toLowerCase()) + ",");
		}

		@Override
		public ArrayList<StructField> getStructFields(String name) {
			ArrayList<StructField> aryFields = super.getStructFields(name);
			ArrayList<StructField> allErrorFields = new ArrayList<>();
			for (StructField sFI : aryFields) {
				if (this.errorFields.contains("," + sFI.sFieldName.toLowerCase() + ",")) {
					// Prepending each match puts the error fields first but in reverse: parsed
					// A,B,C with A and C listed yields C,A,B.
					allErrorFields.add(0, sFI);
				} else {
					allErrorFields.add(sFI);
				}
			}
			return allErrorFields;
		}
	}

	private void showNext() {
		// Wraps around: with three rules and index 2, the next index is 0. The list must be
		// non-null and non-empty.
		if ((index + 1) < checkRuleList.size()) {
			index++;
			checkRule = checkRuleList.get(index);
		} else {
			index = 0;
			checkRule = checkRuleList.get(index);
		}
		tvCheckRule.setText(checkRule.getName());
		loadViewAndData(formView);
	}

	private CharSequence getTitle(Table tb) {
		CharSequence s = tb.toString() + "（质检错误）";
		if (isLocked) {
			s = Html.fromHtml(s + "<font color='red'>(属性已锁定)</font>");
		}

		return s;
	}

	/**
	 * 设置直接显示的某个表的表单
	 */
	public void setTableName(String tableName) {
		MZLog.MZStabilityLog("");

		this.tableName = tableName;
		Table tb = DataManager.getInstance().getTableByName(tableName);
		if (tb != null)
			primaryKeyFieldName = tb.getAutoIncrementField();
	}

	/**
	 * 初始化表单视图
	 */
	public void initFormView() {
		ScrollFormView scr = (ScrollFormView) findViewById(R.id.auto_from_view);
		UniFormView v = scr.getFormView();
		loadViewAndData(v);


	}

	private void loadViewAndData(UniFormView v) {
		MZLog.MZStabilityLog("");

		formView = v;
		formView.setContentFitToView(true);
		form = getUniForm();
		if (form == null)
			return;
		formView.prepareView(form);
		//设置条件
		formView.loadData(tableName, getQueryFilter());
		if(checkRule!=null){
			String showFields=checkRule.getShowFields();
			if(!TextUtils.isEmpty(showFields)){
				//加载后在设置并列
				formView.setCheckRuleErrorField(tableName,showFields.split(","));
			}

		}
		// Skipped on the first load because dataRow is still null; later loads recreate the
		// widgets for the reparsed form.
		if (dataRow != null)
			formView.createAllWidgets();

		dataRow = form.getDataRow(tableName, 0);

		formView.setReadOnly(isLocked);
	}
	protected UniForm getUniForm() {
		MZLog.MZStabilityLog("");

		TableFormParser parser = new TableFormParser();// 根据给定表名创建表单对象
		parser.setFieldCountInPerRow(getRowWidth());
		// Needs checkRule to be non-null; the helper treats null show fields as empty.
		parser.setParserHelper(new CustomHelper(this.checkRule.getShowFields()));
		form = parser.ParserFrom(tableName);// 解析表结构，产生控件组
		return form;
	}

	public int getRowWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density;
		int widthPixels = metric.widthPixels;
		int dlen = (int) (density * 300);
		// One column per 300 dp and never fewer than one: density 1.5 and width 1920 px give 1920
		// / 450 = 4, while density 2.0 and width 1080 px give 1.
		return Math.max(1, widthPixels / dlen);
	}

	public String getQueryFilter() {
		// 转义单引号，防止拼接出错误的查询条件
		String value = primaryKeyValue == null ? null : primaryKeyValue.replace("'", "''");
		// For key O'Neil this yields PK_UID='O''Neil'; a null key is concatenated as the text
		// null.
		return primaryKeyFieldName + "='" + value + "'";
	}

	@Override
	protected boolean keycodeBack() {
		return false;
	}
}
