/*
 * Pairs a condition over named fields with actions that run when it holds. The condition is
 * normalized once at construction. execute turns it into a SELECT by putting each field's bean
 * value in place of its splitChar-prefixed token, asks ExpressionUtil to evaluate it, and runs the
 * actions only when the result is 1.
 */
package com.lorvetec.common.formview.relate;

import android.text.TextUtils;

import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.relate.action.RelateAction;

import java.util.List;

/**
 * 关联规则
 */
public class RelateRule {
	private List<RelateAction> actions;
	private String condition;
	private List<String> fields;

	/**
	 * Must match the prefix used in the condition text; FormYNParser writes conditions with "#".
	 */
	private String splitChar = "#";

	public RelateRule(List<String> fields, String condition,
			List<RelateAction> actions) {
		super();
		this.fields = fields;
		// A null condition becomes empty, which makes execute always return false.
		this.condition = handleCondition(condition);
		this.actions = actions;
	}

	private String handleCondition(String condition) {
		if (condition == null)
			condition = "";

		condition = condition.trim();
		condition = condition.replace("）", ")");
		condition = condition.replace("，", ",");
		condition = condition.replace("（", "(");
		return condition;
	}

	public String getSplitChar() {
		return splitChar;
	}

	public void setSplitChar(String splitChar) {
		this.splitChar = splitChar;
	}

	public boolean containField(String field) {
		// An empty field or a null field list counts as a match, so such rules run on any change;
		// otherwise the key is lowercased, so stored fields must be lowercase to match.
		boolean result = true;
		if (!TextUtils.isEmpty(field) && fields != null) {
			field = field.toLowerCase();
			result = fields.contains(field);
		}
		return result;
	}

	public boolean execute(IDataBean dataBean, MzForm form, String field) {
		if (!containField(field))
			return false;
		return execute(dataBean, form);
	}

	public boolean execute(IDataBean dataBean, MzForm form) {
		if (TextUtils.isEmpty(condition))
			return false;

		boolean result = false;

		if (meetCondition(dataBean)) {
			if (actions != null) {
				for (RelateAction action : actions) {
					// Every action runs; the result is true if any of them reports a change.
					if (action.execute(dataBean, form))
						result = true;
				}
			}
		}

		return result;
	}

	private boolean meetCondition(IDataBean dataBean) {
		String sql = ExpressionUtil
				.createSql(condition, fields, splitChar, dataBean);
		// Only a first column equal to 1 counts as met.
		return ExpressionUtil.validate(sql);
	}
}
