/*
 * Parses one condition of the form "field;type;parameter" and checks a row's value against it. 等于
 * compares the value's string form with the parameter. 枚举 accepts any entry of a comma-separated
 * list. 范围 tests a number against an interval written with brackets. Init must succeed before
 * validate, because validate switches on the type that Init stores.
 */
package com.draderio.mapzone.calculation;

import android.text.TextUtils;

import java.util.Map;

public class Rule {
	private final String RuleTypeEquals = "RuleTypeEquals";// 等于
	private final String RuleTypeMinMax = "RuleTypeMinMax";// 范围
	private final String RuleTypeEnum = "RuleTypeEnum";// 枚举
	/**
	 * This stays null until a successful Init; switching on a null String in validate throws
	 * NullPointerException.
	 */
	private String ruleType;
	private String paramForCheck = "";
	private String fieldName = "";
	private String errorMessage = "";

	/**
	 * 初始化
	 */
	public boolean Init(String condition) {
		// Exactly three parts are required, so a parameter containing ';' or a missing part makes
		// Init return false. The field name is trimmed and upper-cased, so the row's keys must be
		// upper case to be found.
		String[] splits = condition.split(";");
		if (splits.length != 3)
			return false;
		String field = splits[0].trim().toUpperCase();
		String rule = splits[1].trim();
		String param = splits[2].trim();
		if (TextUtils.isEmpty(rule))
			return false;
		// 未识别的规则类型返回 false
		switch (rule) {
		case "等于":
			this.ruleType = RuleTypeEquals;
			break;
		case "范围":
			this.ruleType = RuleTypeMinMax;
			break;
		case "枚举":
			this.ruleType = RuleTypeEnum;
			break;
		default:
			return false;
		}
		this.fieldName = field;
		this.paramForCheck = param;
		return true;
	}

	/**
	 * 校验
	 * 
	 * @throws Exception
	 */
	public boolean validate(Map<String, Object> rowBase) throws Exception {
		// Each check throws when the field is absent or null instead of returning false, and that
		// aborts the whole group lookup.
		if (rowBase == null)
			throw new Exception("参数对象为空!");
		switch (ruleType) {
		case RuleTypeEquals:
			return validateEquals(rowBase);
		case RuleTypeMinMax:
			return validateMinMax(rowBase);
		case RuleTypeEnum:
			return validateEnum(rowBase);
		}
		return true;
	}


    /*=========================================================================================================================*
	 *=================================================================================================!判断是否为等于条件规则
	 */
	
	private boolean validateEquals(Map<String, Object> rowBase) throws Exception {
		if (!rowBase.containsKey(fieldName))
			throw new Exception("缺少参数【" + fieldName + "】！");
		Object fieldValue = rowBase.get(fieldName);
		if (fieldValue == null)
			throw new Exception("参数【" + fieldName + "】值为空！");
		// The comparison is exact on toString(), so a Double 5.0 in the row gives "5.0" and does
		// not equal the parameter "5".
		String strValue = fieldValue.toString();
		return strValue.equals(paramForCheck);
	}


    /*=========================================================================================================================*
	 *=================================================================================================!判断是否为枚举条件规则
	 */
	
	private boolean validateEnum(Map<String, Object> rowBase) throws Exception {
		if (!rowBase.containsKey(fieldName))
			throw new Exception("缺少参数【" + fieldName + "】！");
		Object fieldValue = rowBase.get(fieldName);
		if (fieldValue == null)
			throw new Exception("参数【" + fieldName + "】值为空！");
		// 条件示例：河南省,河南,豫（有一个符合即可）
		String[] options = paramForCheck.split(",");
		if (options == null || options.length < 1)
			return false;
		for (String option : options) {
			if (option.equals(fieldValue.toString()))
				return true;
		}
		return false;
	}


    /*=========================================================================================================================*
	 *=================================================================================================!判断是否符合范围内规则
	 */
	
	private boolean validateMinMax(Map<String, Object> rowBase) throws Exception {
		if (!rowBase.containsKey(fieldName))
			throw new Exception("缺少参数【" + fieldName + "】！");
		Object fieldValue = rowBase.get(fieldName);
		if (fieldValue == null)
			throw new Exception("参数【" + fieldName + "】值为空！");
		// A value that is not a number fails the check instead of throwing.
		double val = 0;
		try {
			val = Double.parseDouble(fieldValue.toString());
		} catch (Exception e) {
			return false;
		}
		// The shortest usable form is five characters, such as "[1,2]".
		if (paramForCheck.length() < 5) {
			errorMessage = "参数格式错误";
			return false;
		}
		boolean isClosedMin = false;
		if (paramForCheck.startsWith("["))
			isClosedMin = true;
		else if (paramForCheck.startsWith("("))
			isClosedMin = false;
		else {
			errorMessage = "参数格式错误";
			return false;
		}
		boolean isClosedMax = false;
		if (paramForCheck.endsWith("]"))
			isClosedMax = true;
		else if (paramForCheck.endsWith(")"))
			isClosedMax = false;
		else {
			errorMessage = "参数格式错误";
			return false;
		}
		// 条件示例：(0.2,200) [1.5,60]
		String param = paramForCheck.substring(1, paramForCheck.length() - 1);
		String[] paramS = param.split(",");
		if (paramS == null || paramS.length != 2) {
			errorMessage = "参数格式错误";
			return false;
		}
		double minValue;
		double maxValue;
		try {
			minValue = Double.parseDouble(paramS[0].toString());
			maxValue = Double.parseDouble(paramS[1].toString());
		} catch (Exception e) {
			return false;
		}
		// Open ends use strict comparison: (0.2,200) rejects 0.2 and 200 themselves but accepts
		// 0.21.
		if (isClosedMin) {
			if (val < minValue)
				return false;
		} else {
			if (val <= minValue)
				return false;
		}
		if (isClosedMax) {
			if (val > maxValue)
				return false;
		} else {
			if (val >= maxValue)
				return false;
		}
		return true;
	}

}
