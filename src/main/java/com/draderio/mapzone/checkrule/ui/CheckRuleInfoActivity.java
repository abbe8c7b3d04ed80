/*
 * Shows one check rule's table name, check name, show fields, logic condition and logic result in
 * text views. The rule arrives as a Serializable extra under CHECK_RULE_INFO, which the caller
 * must supply.
 */
package com.draderio.mapzone.checkrule.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.calvira.dradavo.base.MzTitleBarActivity;

/**
 * 检查规则详细信息，查看详细信息
 */
public class CheckRuleInfoActivity extends MzTitleBarActivity {
	public final static String CHECK_RULE_INFO = "checkRule_info";

	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);

		setTitle("数据检查规则");
		setContentView(R.layout.activity_check_rule_info);

		// setContentView has to come before these lookups, so that findViewById can locate the
		// text views in the layout.
		UniCheckRule checkRule = (UniCheckRule) getIntent().getSerializableExtra(CHECK_RULE_INFO);
		textViewSetText(R.id.tv_tablename_check_rule_info, checkRule.getTableName());
		textViewSetText(R.id.tv_check_content_check_rule_info, checkRule.getName());
		textViewSetText(R.id.tv_field_check_rule_info, checkRule.getShowFields());
		textViewSetText(R.id.tv_sql_condition_check_rule_info, checkRule.getLogicCondition());
		textViewSetText(R.id.tv_sql_result_check_rule_info, checkRule.getLogicResult());
	}

	/**
	 * 描述：对控件赋值。
	 */
	private void textViewSetText(int viewId, String value) {
		TextView tv = (TextView) findViewById(viewId);
		tv.setText(value);
	}

	@Override
	protected boolean keycodeBack() {
		return false;
	}

}
