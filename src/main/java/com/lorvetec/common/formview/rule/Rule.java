/*
 * Base for input validation rules: each subclass implements check, returning true when the value
 * is acceptable, and sets the message to show when it is not. ruleType chooses how a failure is
 * handled, from alerting on save to blocking the save, and defaults to blocking.
 */
package com.lorvetec.common.formview.rule;

import com.lorvetec.common.formview.bean.IDataBean;

public abstract class Rule {
	public static final int RULE_TYPE_SAVE_ALERT = 0;// 保存时提示
	public static final int RULE_TYPE_WARNING_SAVE = 1;// 提示警告，还可以保存
	public static final int RULE_TYPE_NOT_SAVE = 2;// 卡控，不允许保存
	private String errorMessages;
	private int ruleType = RULE_TYPE_NOT_SAVE;

	public Rule(int ruleType) {
		this.ruleType = ruleType;
	}

	public Rule() {
		this(RULE_TYPE_NOT_SAVE);
	}

	public int getRuleType() {
		return ruleType;
	}

	public void setRuleType(int ruleType) {
		this.ruleType = ruleType;
	}

	public String getErrorMessages() {
		return errorMessages;
	}

	public void setErrorMessages(String errorMessages) {
		this.errorMessages = errorMessages;
	}

	/**
	 * 对当前输入值进行卡控校验。
	 *
	 * @param used 已记录的属性数据
	 * @param str  新录入的值
	 * @return 校验结果
	 */
	public abstract boolean check(IDataBean used, String str);
}
