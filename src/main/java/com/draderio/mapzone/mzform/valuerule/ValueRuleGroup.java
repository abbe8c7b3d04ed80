/*
 * Combines several rules on one field and runs them in the order added, stopping at the first
 * failure and returning that rule's own Result.
 */
package com.draderio.mapzone.mzform.valuerule;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;

/**
 * 验证规则组。当字段上有多个验证的时候，使用此规则组。成员有序
 * 此类可以自行配置，自行调用
 * @see CustomRule
 */
public class ValueRuleGroup extends ValueRule
{

	public ValueRuleGroup(String tableName, String fieldName)
	{
		// The group's own empty texts are not what a failing Result reports, since that Result
		// carries the member rule.
		super(tableName, fieldName, "", "", DO_NOT_SAVE);
	}

	private ArrayList<ValueRule> ruleGroup = new ArrayList<ValueRule>();
	
	@Override
	public Result validate(DataRow dataRow, String value)
	{
		// An empty group passes with a Result that carries no rule.
		Result result = new Result(Result.RESULT_CODE_SUCCESSFUL);
		for(ValueRule rule : ruleGroup)
		{
			result = rule.validate(dataRow, value);
			if(result.isFailing())
				break;
		}
		return result;
	}

	@Override
	protected String getDefaultErrorInfo()
	{
		return "";
	}

	@Override
	protected String getTypeName()
	{
		return "";
	}
	
	public void addRule(ValueRule rule)
	{
		ruleGroup .add(rule);
	}

}
