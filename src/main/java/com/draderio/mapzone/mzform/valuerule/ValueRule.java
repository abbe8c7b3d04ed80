/*
 * Holds the state shared by every value rule (table, field, rule content, error message and how a
 * failure is handled) and defines the Result a check returns. Subclasses supply validate, the
 * default error text and the type name. getErrorMessage prefers the configured message, and
 * toString writes the '#'-separated line that ValueRuleUtil.parseRuleStr reads back.
 */
package com.draderio.mapzone.mzform.valuerule;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataRow;

/**
 * 值验证规则抽象类
 * 保存值验证规则。所有的值验证规则必须继承此类
 * 静态成员HandleErrorType{@link #MANDATORY_SAVING}, HandleErrorType{@link #DO_NOT_SAVE}, HandleErrorType{@link #ORDINARY_SAVE}
 */
public abstract class ValueRule
{
	/**
	 * Pairs a code with the rule that produced it, so the failing rule itself, not a group around
	 * it, supplies the message.
	 */
	public static class Result
	{
		public final static int RESULT_CODE_SUCCESSFUL = 0;
		public final static int RESULT_CODE_FAILING = -1;

		private int code = RESULT_CODE_FAILING;
		private ValueRule valueRule = null;
		
		public Result(ValueRule valueRule, int code)
		{
			this.code = code;
			this.valueRule = valueRule;
		}
		
		public Result(ValueRule valueRule, boolean successful)
		{
			this.code = successful ? RESULT_CODE_SUCCESSFUL : RESULT_CODE_FAILING;
			this.valueRule = valueRule;
		}
		
		/**
		 * With no rule attached, a failing code yields a generic message that contains the code.
		 */
		public Result(int code)
		{
			this(null, code);
		}
		
		public ValueRule getValueRule()
		{
			return valueRule;
		}
		
		public boolean isSuccessful()
		{
			return code == RESULT_CODE_SUCCESSFUL;
		}
		
		public boolean isFailing()
		{
			return ! isSuccessful();
		}
		
		/**
		 * 获取错误信息。通过这里来真实的获取错误信息。即，需要自定义错误信息在此获取。
		 * @return 错误信息。如果错误信息为空的，则返回默认的错误信息。
		 * @see ValueRule#getErrorMessage() 获取错误信息
		 * @see ValueRule#getDefaultErrorInfo() 获取默认的错误信息
		 */
		public String getErrorMessage()
		{
			String errorMessage = null;
			// A success always has an empty message, whatever rule it carries.
			if(isSuccessful())
			{
				errorMessage = "";
			}
			else
			{
				if(valueRule != null)
				{
					errorMessage = valueRule.getErrorMessage();
				}
				else
				{
					errorMessage = "error : code = " + code + " 没有在规则中配置错误提示";
				}
			}
			return errorMessage;
		}
		
		/**
		 * 获取验证结果的错误码
		 * @return 返回验证结果的错误码
		 */
		public int getCode()
		{
			return code;
		}
		
	}
	
	/**
	 * 不可保存
	 */
	public static final int DO_NOT_SAVE = 0;
	/**
	 * 强制保存
	 */
	public static final int MANDATORY_SAVING = 1;
	/**
	 * 正常保存
	 */
	public static final int ORDINARY_SAVE = 2;
	
	private String tableName;
	private String fieldName;
	protected String ruleContent;
	private String errorMessage;
	private int handleErrorType;

	public ValueRule(String tableName, String fieldName, String ruleContent, String errorMessage, int handleErrorType)
	{
		super();
		this.tableName = tableName;
		this.fieldName = fieldName;
		this.ruleContent = ruleContent;
		this.errorMessage = errorMessage;
		this.handleErrorType = handleErrorType;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public String getErrorMessage()
	{
		// A null or empty configured message falls back to the subclass default.
		return TextUtils.isEmpty(errorMessage) ? getDefaultErrorInfo() : errorMessage;
	}

	public int getHandleErrorType()
	{
		return handleErrorType;
	}

	public abstract Result validate(DataRow dataRow, String value);

	protected abstract String getDefaultErrorInfo();
	
	protected abstract String getTypeName();
	
	public String toString()
	{
		// For example, table roads, field Name, a unique rule with no content, handle 1 and
		// message m give roads-Name#唯一##强制保存#m. The type and handle names are ones that
		// parseRuleStr and getErrorType accept, and a null message is written as null.
		StringBuilder vrSb = new StringBuilder();
		if(!TextUtils.isEmpty(tableName)){
			vrSb.append(tableName).append("-");
		}
		vrSb.append(fieldName);
		vrSb.append(ValueRuleUtil.splitChar).append(getTypeName());
		vrSb.append(ValueRuleUtil.splitChar).append(ruleContent);
		vrSb.append(ValueRuleUtil.splitChar).append(getHandleErrorTypeName(handleErrorType));
		vrSb.append(ValueRuleUtil.splitChar).append(errorMessage);
		return vrSb.toString();
	}

	private String getHandleErrorTypeName(int hetStr)
	{
		switch (hetStr)
		{
			case DO_NOT_SAVE:
				return "不可保存";
			case MANDATORY_SAVING:
				return "强制保存";
			case ORDINARY_SAVE:
				return "正常保存";
			// An unknown handle value is written as empty text, which getErrorType reads back as
			// DO_NOT_SAVE.
			default:
				return "";
		}
	}

}
