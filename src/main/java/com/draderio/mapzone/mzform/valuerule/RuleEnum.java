/*
 * Checks that a value equals one item of a comma-separated list by wrapping the list and the value
 * in commas and testing for a substring.
 */
package com.draderio.mapzone.mzform.valuerule;

import com.draderio.mapzone.data.core.DataRow;

/**
 * 枚举规则类
 * 实现枚举规则
 */
public class RuleEnum extends ValueRule
{
	
	public RuleEnum(String tableName, String fieldName, String ruleContent, String errorInfo, int handleErrorType)
	{
		super(tableName, fieldName, ruleContent, errorInfo, handleErrorType);
		checkStr = handleRuleContent(ruleContent);
	}

	/**
	 * 枚举值
	 * 在验证时，会先将规则内容(ruleContent)转成可用于验证的字符串
	 * 验证时，会调用checkStr.contains(","+value+",")来判断
	 */
	private String checkStr = "";
	
	@Override
	public Result validate(DataRow dataRow, String value)
	{
		boolean result = false;
		// A comma in the value is refused so that "100,200" cannot match two neighbouring items.
		// For example, list ",100,200," accepts "100" but not "10" or " 100", and a null value is
		// tested as the text null.
		if(String.valueOf(value).indexOf(',') < 0 && checkStr.contains(","+value+","))
			result = true;
		return new Result(this, result);
	}

	@Override
	protected String getDefaultErrorInfo()
	{
		return "输入的值只能是："+ruleContent;
		}

	@Override
	protected String getTypeName()
	{
		return "枚举";
	}

	private String handleRuleContent(String ruleContent)
	{
		String[] strs = ruleContent.split(",");
		StringBuilder tmpSb = new StringBuilder();
		for(String item : strs)
		{
			tmpSb.append(",");
			tmpSb.append(item.trim());
		}
		tmpSb.append(",");
		return tmpSb.toString();
	}

}
