/*
 * Checks a value by putting it into a boolean expression and asking the data manager's metadata
 * provider whether the result is true. fillValue makes the substitution and picks quoting for each
 * occurrence; isNumber decides whether a bare occurrence stays unquoted.
 */
package com.draderio.mapzone.mzform.valuerule;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;

/**
 * 表达式规则类
 * 通过阐述表达式来判断值是否有效
 * 在表达式中，可以使用value代表所输入的值
 * 成功的定义：当表达式的值为true是，输入的值才是有效的。
 */
public class RuleExpression extends ValueRule
{

	public RuleExpression(String tableName, String fieldName, String ruleContent, String errorMessage, int handleErrorType)
	{
		super(tableName, fieldName, ruleContent, errorMessage, handleErrorType);
	}

	@Override
	public Result validate(DataRow dataRow, String value)
	{
		String expression = fillValue(ruleContent, value);
		boolean result = DataManager.getInstance().getMetaDataProvider().isExpressionTrue(expression);
		return new Result(this, result);
	}

	/**
	 * 将表达式中的value替换为输入的值。
	 * 已被引号括起的value替换为转义后的文本；其余位置的数字原样替换，非数字作为字符串常量替换。
	 */
	private static String fillValue(String content, String value)
	{
		String placeholder = "value";
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int index;
		// Matches the bare text value, so the text is also replaced inside a longer word. For
		// example, "value > 10" with "12" gives "12 > 10", and with "abc" gives "'abc' > 10".
		while((index = content.indexOf(placeholder, start)) >= 0)
		{
			sb.append(content, start, index);
			int end = index + placeholder.length();
			char before = index > 0 ? content.charAt(index - 1) : 0;
			char after = end < content.length() ? content.charAt(end) : 0;
			String text = String.valueOf(value);
			// When the value is already quoted, only that quote character is doubled, so 'value'
			// with it's gives 'it''s'. Character 0 marks the ends of the string.
			if((before == '\'' || before == '"') && after == before)
			{
				sb.append(text.replace(String.valueOf(before), String.valueOf(before) + before));
			}
			else if(isNumber(value))
			{
				sb.append(value);
			}
			else
			{
				sb.append('\'').append(text.replace("'", "''")).append('\'');
			}
			start = end;
		}
		sb.append(content.substring(start));
		return sb.toString();
	}

	private static boolean isNumber(String value)
	{
		if(value == null || value.trim().isEmpty())
			return false;
		try
		{
			Double.parseDouble(value);
			// parseDouble alone also accepts forms such as Infinity or hex, so the regex keeps
			// only plain decimals with an optional exponent.
			return value.trim().matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
		} catch (NumberFormatException e)
		{
			return false;
		}
	}

	@Override
	protected String getDefaultErrorInfo()
	{
		return "输入的值不满足条件：" + ruleContent;
	}

	@Override
	protected String getTypeName()
	{
		return "表达式";
	}

}
