/*
 * Checks that a numeric input lies within optional lower and upper bounds, each inclusive,
 * exclusive or disabled. createInstance parses interval text such as "[1,10)" into a rule, the
 * constructor builds the error message from the bounds, and check converts the input with
 * NumberUtil.str2Double and tests both bounds.
 */
package com.lorvetec.common.formview.rule;

import android.text.TextUtils;

import com.lorvetec.common.formview.bean.IDataBean;
import com.calvira.dradavo.utils.NumberUtil;

/**
 * 数值范围
 */
public class RangeRule extends Rule {
	public static final int VALUE_TYPE_CONTAINS = 0;// 包含
	public static final int VALUE_TYPE_NOT_CONTAINS = 1;// 不包含
	public static final int VALUE_TYPE_DISABLED = 2;// 无效
	/**
	 * A bound's value is only consulted when its type is not VALUE_TYPE_DISABLED.
	 */
	private double minValue;
	private double maxValue;
	private int minValueType;
	private int maxValueType;

	public RangeRule(double minValue, double maxValue, int minValueType, int maxValueType) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.minValueType = minValueType;
		this.maxValueType = maxValueType;
		setErrorMessages(processErrorMessage());
	}

	private String processErrorMessage() {
		String msg = null;
		boolean maxValueDisabled = maxValueType == VALUE_TYPE_DISABLED;
		boolean minValueDisabled = minValueType == VALUE_TYPE_DISABLED;
		// When one bound is disabled the message names only the other, e.g. "输入的数值必须大于等于5。" for
		// [5,); otherwise it quotes the interval from toString.
		if (maxValueDisabled || minValueDisabled) {
			if (minValueDisabled) {// 最小值无效
				msg = "输入的数值必须"
						+ (maxValueType == VALUE_TYPE_CONTAINS ? "小于等于" : "小于")
						+ double2Str(maxValue) + "。";
			} else {
				msg = "输入的数值必须"
						+ (minValueType == VALUE_TYPE_CONTAINS ? "大于等于" : "大于")
						+ double2Str(minValue) + "。";
			}
		} else {
			msg = "输入的数值超出范围 " + toString();
		}
		return msg;
	}

	@Override
	public boolean check(IDataBean used, String str) {
		// Empty input is accepted, so an unfilled field never fails this rule.
		if (TextUtils.isEmpty(str)) {
			return true;
		}
		double num = NumberUtil.str2Double(str);
		boolean isMinOK = false;
		if (minValueType == VALUE_TYPE_DISABLED) {// 无效
			isMinOK = true;
		} else {
			if (minValueType == VALUE_TYPE_CONTAINS) {// 包含
				if (num >= minValue) {
					isMinOK = true;
				}
			} else {
				if (num > minValue) {
					isMinOK = true;
				}
			}
		}
		boolean isMaxOK = false;
		if (maxValueType == VALUE_TYPE_DISABLED) {// 无效
			isMaxOK = true;
		} else {
			// For "[1,10)", 10 passes the lower bound (10 >= 1) but fails the exclusive upper one
			// (10 < 10 is false), so check returns false.
			if (maxValueType == VALUE_TYPE_CONTAINS) {// 包含
				if (num <= maxValue) {
					isMaxOK = true;
				}
			} else {
				if (num < maxValue) {
					isMaxOK = true;
				}
			}
		}
		return isMinOK && isMaxOK;
	}

	@Override
	public String toString() {
		StringBuffer build = new StringBuffer();
		// Only an inclusive bound gets a square bracket; exclusive and disabled bounds both print
		// a parenthesis.
		build.append(minValueType == VALUE_TYPE_CONTAINS ? "[" : "(");
		build.append(double2Str(minValue)).append(",");
		build.append(double2Str(maxValue)).append(maxValueType == VALUE_TYPE_CONTAINS ? "]" : ")");
		return build.toString();
	}

	private String double2Str(double n) {
		String str = Double.toString(n);
		// Drops a trailing ".0" so whole numbers read cleanly: 5.0 prints as "5", while 2.5 is
		// unchanged.
		if (str.endsWith(".0")) {
			str = str.substring(0, str.length() - 2);
		}
		return str;
	}

	/**
	 * @param rangeRuleStr 范围规则：(minvalue,maxvalue) [minvalue,maxvalue) (minvalue,maxvalue]
	 *            [minvalue, maxvalue]
	 * @return RangeRule
	 */
	public static RangeRule createInstance(String rangeRuleStr) {
		if (TextUtils.isEmpty(rangeRuleStr)) {
			return null;
		}
		// Exactly one comma is required; String.split drops trailing empty parts, so "[1," yields
		// one element and returns null.
		String[] arr = rangeRuleStr.split(",");
		if (arr.length != 2) {
			return null;
		}
		String minStr = arr[0].trim();
		String maxStr = arr[1].trim();
		if (TextUtils.isEmpty(minStr)
				|| (!minStr.startsWith("(") && !minStr.startsWith("["))) {
			return null;
		} else if (TextUtils.isEmpty(maxStr)
				|| (!maxStr.endsWith(")") && !maxStr.endsWith("]"))) {
			return null;
		}
		int minValueType = VALUE_TYPE_CONTAINS;
		if (!minStr.startsWith("[")) {
			minValueType = VALUE_TYPE_NOT_CONTAINS;
		}
		int maxValueType;
		if (!maxStr.endsWith("]")) {
			maxValueType = VALUE_TYPE_NOT_CONTAINS;
		} else {
			maxValueType = VALUE_TYPE_CONTAINS;
		}
		// An empty value next to a bracket disables that bound: "(,100]" gives a disabled minimum
		// and an inclusive maximum of 100.
		String minValueStr = minStr.substring(1).trim();
		double minValue = 0;
		if (TextUtils.isEmpty(minValueStr)) {
			minValueType = VALUE_TYPE_DISABLED;
		} else {
			minValue = NumberUtil.str2Double(minValueStr);
		}
		String maxValueStr = maxStr.substring(0, maxStr.length() - 1).trim();
		double maxValue = 0;
		if (TextUtils.isEmpty(maxValueStr)) {
			maxValueType = VALUE_TYPE_DISABLED;
		} else {
			maxValue = NumberUtil.str2Double(maxValueStr);
		}
		return new RangeRule(minValue, maxValue, minValueType, maxValueType);
	}
}
