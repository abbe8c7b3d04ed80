/*
 * Checks a value against a regular expression that the constructor trims and compiles once; an
 * invalid pattern throws from the constructor.
 */
package com.draderio.mapzone.mzform.valuerule;

import com.draderio.mapzone.data.core.DataRow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则规则
 * 实现正则规则
 */
public class RuleRegEx extends ValueRule
{

	public RuleRegEx(String tableName, String fieldName, String ruleContent, String errorInfo, int handleErrorType)
	{
		super(tableName, fieldName, ruleContent, errorInfo, handleErrorType);
		pattern = Pattern.compile(ruleContent.trim());
	}

	/**
	 * 正则判断模块
	 */
	private Pattern pattern = null;
	
	@Override
	public Result validate(DataRow dataRow, String value)
	{
		boolean result = false;
		Matcher m = pattern.matcher(value);
		// matches() needs the whole value to fit, so [0-9]{3} accepts 123 but not 1234.
		if(m.matches())
		{
			result = true;
		}
		return new Result(this, result);
	}

	@Override
	protected String getDefaultErrorInfo()
	{
		return "输入的值不符合规则："+ruleContent;
	}

	@Override
	protected String getTypeName()
	{
		return "正则";
	}

}
