/*
 * Keeps one process-wide registry of rules, keyed first by lower-cased table name and then by
 * lower-cased field name. Adding a second rule for the same field wraps the first in a
 * ValueRuleGroup and appends the new one. As a result, getRule returns one rule per field that
 * runs them all in insertion order.
 */
package com.draderio.mapzone.mzform.valuerule;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 值验证规则管理类
 * ruleMaps的HashMap的key为已小写的表名，HashMap-value为相应表的规则集合。
 * <p>多次addValueRule相同规则，会将其合并为ValueRuleGroup。</p>
 */
public class ValueRuleManager
{
	private static ValueRuleManager instance = null;
	private HashMap<String, HashMap<String, ValueRule>> ruleMaps = new HashMap<String, HashMap<String, ValueRule>>();

	public static ValueRuleManager getInstance()
	{
		// Double-checked creation takes the lock only while no instance exists.
		if(instance == null){
			synchronized (ValueRuleManager.class)
			{
				if(instance == null)
				{
					instance = new ValueRuleManager();
				}
			}
		}
		return instance;
	}

	public boolean addValueRule(ValueRule vr)
	{
		return addValueRule(vr.getTableName(), vr);
	}
	
	private boolean addValueRule(String tableName, ValueRule vr)
	{
		tableName = tableName.toLowerCase();
		String fieldName = vr.getFieldName().toLowerCase();
		// Rules without a table or field name are refused with false, for example those parsed
		// from a line lacking the table- prefix.
		if(TextUtils.isEmpty(tableName) || TextUtils.isEmpty(fieldName))
		{
			return false;
		}
		//这里取得的fieldRules在函数退出后依然有效，所以可以直接修改fieldRules，无需从ruleMaps中重新保存。
		HashMap<String, ValueRule> fieldRules = ruleMaps.get(tableName);
		if(fieldRules == null)
		{
			fieldRules = new HashMap<String, ValueRule>();
			ruleMaps.put(tableName, fieldRules);
		}
		ValueRule valueRule = fieldRules.get(fieldName);
		if(valueRule == null)
		{
			//如果原先没有规则，则直接添加一个使用
			fieldRules.put(fieldName, vr);
		}
		else
		{
			//如果原先有一个规则，则判断该原有的规则是不是组合规则
			ValueRuleGroup vrg = null;
			if(valueRule instanceof ValueRuleGroup)
			{
				vrg = (ValueRuleGroup) valueRule;
			}
			else
			{
				vrg = new ValueRuleGroup(valueRule.getTableName(), valueRule.getFieldName());
				vrg.addRule(valueRule);
				// The group replaces the single rule under the same key, so later adds find the
				// group and only append.
				fieldRules.put(vrg.getFieldName().toLowerCase(), vrg);
			}
			//新的规则加入规则组中
			vrg.addRule(vr);
		}
		return true;
	}
	
	public ValueRule getRule(String tableName, String fieldName)
	{
		// Lookup trims and lower-cases, so "Roads" and " NAME" find a rule added as roads and
		// name.
		tableName = tableName.trim().toLowerCase();
		fieldName = fieldName.trim().toLowerCase();
		HashMap<String, ValueRule> fieldRules = ruleMaps.get(tableName);
		ValueRule valueRule = null;
		if(fieldRules != null)
		{
			valueRule = fieldRules.get(fieldName);
		}
		return valueRule;
	}
	
	public void addRules(List<ValueRule> rules)
	{
		for(ValueRule vr : rules){
			addValueRule(vr);
		}
	}
	
	public void clear(){
		ruleMaps.clear();
	}
	
}
