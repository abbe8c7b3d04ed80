package com.draderio.mapzone.uniform.rule;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a "$"-separated rule string into a field, a check type, a check parameter and an optional
 * description, then validates candidate strings against it. create picks the type from the second
 * part, accepting an English or a Chinese keyword, and fills the private fields through one
 * factory per type. validate accepts blank input and otherwise dispatches on the type. Expression
 * checks are judged by DataManager's metadata provider.
 */
public class UniValueRule {
	// 规则字符串格式：
	// 字段名$正则$正则表达式
	// 字段名$值域$校验参数
	// 字段名$枚举$校验参数
	// 字段名$表达式$校验参数

	public enum ValueRuleType {
		RuleTypeMinMax, RuleTypeEnum, RuleTypeExpression, RuleTypeRegEx
	}

	/**
	 * Fewest parts a rule string needs: field, type and parameter.
	 */
	private final static int RULE_CFGSTR_PARTS = 3;

	private SQLiteDatabase db;
	private ValueRuleType ruleType;
	private String paramForCheck = "";  //regEx or minmax or enum
	private String field = "";  // the field
	private String describe = "";  // 字段中文描述

	public static UniValueRule create(String ruleCfgStr) {
		// 按$分离出字段名、规则类型和校验参数
		String[] parts = ruleCfgStr.split("[$]");
		// 可能field, $, checkRule, (describe)
		if (parts.length < RULE_CFGSTR_PARTS)
			return null;

		String field = parts[0].trim().toUpperCase();
		String paramTypeOrRegEx = parts[1].trim();
		String describe = "";
		// Only the non-regex types keep this description; regex rules leave it empty.
		if (parts.length == 4)
			describe = parts[3];
		
		if (paramTypeOrRegEx.equals("Check_RegEx") || paramTypeOrRegEx.equals("正则")) {
			// 正则表达式中可能含有$，取第二个$之后的全部内容
			String checkRule = ruleCfgStr.substring(ruleCfgStr
					.indexOf('$', ruleCfgStr.indexOf('$') + 1) + 1);
			return UniValueRule.initRegExCheck(field, checkRule.trim());
		}

		// The other types need three parts plus an optional fourth description part. More parts
		// make create return null.
		if (parts.length > 4)
			return null;
		
		String paramForCheck = parts[2].trim();
		if (paramTypeOrRegEx.equals("Check_MinMax") || paramTypeOrRegEx.equals("值域")) 
			return UniValueRule.createMinMaxCheck(field, paramForCheck, describe);
		else if (paramTypeOrRegEx.equals("Check_Enum") || paramTypeOrRegEx.equals("枚举"))
			return UniValueRule.createEnumCheck(field, paramForCheck, describe);
		else if (paramTypeOrRegEx.equals("Check_Expssion") || paramTypeOrRegEx.equals("表达式"))
			return UniValueRule.createExpressionCheck(field, paramForCheck, describe);
		
		// An unknown type keyword gives null.
		return null;
	}
	
	private static UniValueRule createMinMaxCheck(String tag, String paramForCheck, String describe) {
		UniValueRule valueRule = new UniValueRule();
		valueRule.ruleType = ValueRuleType.RuleTypeMinMax;
		valueRule.field = tag;
		valueRule.paramForCheck = paramForCheck;
		valueRule.describe = describe;
		return valueRule;
	}
	
	private static UniValueRule createEnumCheck(String tag, String paramForCheck, String describe) {
		UniValueRule valueRule = new UniValueRule();
		valueRule.ruleType = ValueRuleType.RuleTypeEnum;
		valueRule.field = tag;
		valueRule.paramForCheck = paramForCheck;
		valueRule.describe = describe;
		return valueRule;
	}
	
	private static UniValueRule createExpressionCheck(String tag, String paramForCheck, String describe) {
		UniValueRule valueRule = new UniValueRule();
		valueRule.ruleType = ValueRuleType.RuleTypeExpression;
		valueRule.field = tag;
		valueRule.describe = describe;
		valueRule.paramForCheck = paramForCheck;
		return valueRule;
	}

	private static UniValueRule initRegExCheck(String tag, String paramForCheck) {
		UniValueRule valueRule = new UniValueRule();
		valueRule.ruleType = ValueRuleType.RuleTypeRegEx;
		valueRule.field = tag;
		valueRule.paramForCheck = paramForCheck;
		return valueRule;
	}

	/**
	 * 当候选值为空，直接返回true,否则返回校验结果
	 * @param candidateValue
	 * @return
	 */
	public boolean validate(String candidateValue) {
		// Whitespace-only input counts as empty and passes for every type.
		if (TextUtils.isEmpty(candidateValue.trim()))
			return true;

		switch (this.ruleType) {
			case RuleTypeMinMax:
				return validateMinMax(candidateValue);
			case RuleTypeEnum:
				return validateEnum(candidateValue);
			case RuleTypeExpression:
				return validateExpression(candidateValue);
			case RuleTypeRegEx:
				return validateRegEx(candidateValue);
			default:
				return true;
		}
	}

	private boolean validateRegEx(String candidateValue) {
		// The pattern is compiled on each call, and matches() requires the whole value to fit.
		Pattern pattern = Pattern.compile(paramForCheck);
		Matcher matcher = pattern.matcher(candidateValue);
		return matcher.matches();
	}

	private boolean validateExpression(String candidateValue) {
		// Every "?" takes the candidate, e.g. "?>0" with "5" becomes "5>0".
		String expression = paramForCheck.replace("?", candidateValue);
		return DataManager.getInstance().getMetaDataProvider().isExpressionTrue(expression);
	}

	private boolean validateEnum(String candidateValue) {
		// Wrapping both in commas makes only whole items match. With parameter "12,3", candidate
		// "1" looks for ",1," in ",12,3," and fails.
		return ("," + paramForCheck + ",").contains("," + candidateValue
				+ ",");
	}

	// 形如 "[2,3),(5,6]"
	private boolean validateMinMax(String candidateValue) {
		// "[2,3),(5,6]" splits into "[2", "3)", "(5", "6]", giving two pairs. For 5.5, the first
		// pair fails at 5.5<3, and the second passes with 5.5>5 and 5.5<=6. An odd last element is
		// ignored.
		String[] minMax = paramForCheck.split(",");

		int counts = minMax.length / 2;
		int index = 0;

		Double value;
		try {
			value = Double.valueOf(candidateValue);
		} catch (NumberFormatException e) {
			// A value that is not a number fails the range check instead of passing.
			return false;
		}
		for (int i = 0; i < counts; i++) {
			String minPart = minMax[index].trim();
			if (isGreaterMin(value, minPart)) {
				index += 1;
				String maxPart = minMax[index].trim();
				if (isLessMax(value, maxPart))
					return true;
			}

			// Moves to the first element of the next pair whether or not the min test passed.
			index = (i + 1) * 2;
		}

		return false;
	}

	private boolean isLessMax(Double value, String maxPart) {
		// The last character is the bracket; a closing character other than "]" or ")" makes the
		// test false.
		String substring = maxPart.substring(0, maxPart.length() - 1);
		Double max = Double.valueOf(substring);
		return (maxPart.endsWith("]") && value <= max)
				|| (maxPart.endsWith(")") && value < max);
	}

	public ValueRuleType getRuleType() {
		return this.ruleType;
	}

	/**
	 * @return MinMax separated by comma, or null
	 */
	public String[] getMinMax() {
		// Strips the outer characters and splits on commas, so "[2,3)" gives "2" and "3".
		if (ruleType != ValueRuleType.RuleTypeMinMax || TextUtils.isEmpty(paramForCheck))
			return null;
		
		String minMax = paramForCheck.substring(1, paramForCheck.length()-1);
		String[] values = minMax.split(",");
		return values;
	}
	
	private boolean isGreaterMin(Double value, String minPart) {
		// The first character is the bracket: "[" allows equality, "(" does not.
		String substring = minPart.substring(1);
		Double min = Double.valueOf(substring);
		return (minPart.startsWith("[") && value >= min)
				|| (minPart.startsWith("(") && value > min);
	}
	
	public String getField() {
		return field;
	}

	public String getDescribe() {
		return describe;
	}
}
