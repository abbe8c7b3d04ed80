/*
 * Base for rules checked in code; empty content and message make errors use the subclass default.
 */
package com.draderio.mapzone.mzform.valuerule;

/**
 * 自定义值验证规则类
 * 需要在程序中自己控制值的合法性验证时，请以此类为基类，重写相关方法
 */
public abstract class CustomRule extends ValueRule
{

	public CustomRule(String tableName, String fieldName, int handleErrorType)
	{
		super(tableName, fieldName, "", "", handleErrorType);
	}
	
}
