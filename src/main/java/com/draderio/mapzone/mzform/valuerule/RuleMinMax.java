/*
 * Checks that a numeric value lies in at least one of several intervals written like
 * "[1,50)|(100,200]". The constructor parses the text once into Domain objects. validate converts
 * the value to double and accepts it if any Domain holds it, and a blank or non-numeric value is
 * checked as 0.
 */
package com.draderio.mapzone.mzform.valuerule;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * 最大最小值（值域）规则
 * 实现最大最小值规则
 * 本规则仅支持双精度数字的判断。
 */
public class RuleMinMax extends ValueRule
{
	/**
	 * 单个值域的定义类
	 * 改类封装了单个值域的上限、下限，以及是否包含上下限
	 * @see RuleMinMax
	 */
	public class Domain
	{
		//值域上限
		private Double upperLimit;
		//值域下限
		private Double lowLimit;
		//上限是否在值域内	true表示包含上限，false表示不包含上限（只可以接近上限）
		private boolean isContainUpperLimit = true;
		//下限是否在值域内	true表示包含下限，false表示不包含下限（只可以接近下限）
		private boolean isContainLowLimit = true;
		
		/**
		 * 获取一个值域对象
		 * @param lowLimit 值域下限
		 * @param upperLimit 值域上限
		 * @param isContainLowLimit 下限是否在值域内
		 * @param isContainUpperLimit 上限是否在值域内
		 */
		public Domain(Double lowLimit, Double upperLimit, boolean isContainLowLimit, boolean isContainUpperLimit)
		{
			this.upperLimit = upperLimit;
			this.lowLimit = lowLimit;
			this.isContainUpperLimit = isContainUpperLimit;
			this.isContainLowLimit = isContainLowLimit;
		}
		
		/**
		 * 判断双精度值是否在值域内
		 * @param value 双精度数字
		 * @return true表示在值域内，false表示不在值域内
		 */
		public boolean validate(double value)
		{
			// A null bound leaves that side open. The comparisons are negated, so a NaN value
			// fails every bounded side. For example, (100,200] rejects 100 and accepts 200.
			boolean isValid = true;
			//判断上限是否符合要求
			if(upperLimit != null && ((isContainUpperLimit && !(upperLimit >= value))
					|| (!isContainUpperLimit && !(upperLimit > value))))
			{
				isValid = false;
			}
			//判断下限是否符合要求
			if(isValid && lowLimit != null && ((isContainLowLimit && !(value >= lowLimit))
					|| (!isContainLowLimit && !(value > lowLimit))))
			{
				isValid = false;
			}
			return isValid;
		}
	}

	public RuleMinMax(String tableName, String fieldName, String ruleContent, String errorInfo, int handleErrorType)
	{
		super(tableName, fieldName, ruleContent, errorInfo, handleErrorType);
		initDomainList(ruleContent);
	}

	/**
	 * 值域集合
	 */
	private List<Domain> domainList = new ArrayList<Domain>();

	@Override
	public Result validate(DataRow dataRow, String value)
	{
		double tmpValue = getDoubleValue(value);
		boolean isValueInDomain = false;
		//判断值是否存在于其中的看一个值域范围内。
		for(Domain domain : domainList)
		{
			if(domain.validate(tmpValue))
			{
				isValueInDomain = true;
				break;
			}
		}
		
		return new Result(this, isValueInDomain);
	}

	@Override
	protected String getDefaultErrorInfo()
	{
		return "输入的值不在范围内：" + ruleContent.replace("|", "或");
	}

	@Override
	protected String getTypeName()
	{
		return "值域";
	}

	private double getDoubleValue(String str)
	{
		if (!TextUtils.isEmpty(str))
		{
			try
			{
				return Double.parseDouble(str);
			} catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		// Empty or unparsable text falls back to 0, so it passes only when 0 lies in some
		// interval.
		return 0;
	}

	/**
	 * 利用规则定义字符串，初始化值域集合
	 * @param ruleContent 规则定义字符串
	 */
	private void initDomainList(String ruleContent)
	{
		//防止多次调用
		domainList.clear();
		//获取多个值域的定义
		String[] arrays = ruleContent.split("\\|");
		// Each piece must hold a comma. Its first part gives a bound after the opening bracket,
		// and its second part gives a bound before the closing bracket.
		for(String array1String : arrays)
		{
			//取得值域的边界。由于涉及到最大最小值的判断，此处使用了字符串拆分。
			String[] array1 = array1String.trim().split(",");
			//下限字符串
			String writeUpperLimitStr = array1[0].trim();
			//下限
			Double upperLimit = getDouble(writeUpperLimitStr.substring(1));
			//上限字符串
			String writeLowLimitStr = array1[1].trim();
			//上限
			Double lowLimit = getDouble(writeLowLimitStr.substring(0, writeLowLimitStr.length() - 1));
			//是否包含下限
			boolean isContainUpperLimit = writeUpperLimitStr.startsWith("[");
			//是否包含上限
			boolean isContainLowLimit = writeLowLimitStr.endsWith("]");
			//新建一个值域实例，并添加到集合中
			domainList.add(new Domain(upperLimit, lowLimit, isContainUpperLimit, isContainLowLimit));
		}
	}
	
	/**
	 * 利用字符串提取一个双精度数字
	 * @param str 需要提取双精度数字的字符串
	 * @return 返回双精度数字，如果解析失败，则返回null
	 */
	private Double getDouble(String str)
	{
		if(str != null && !str.trim().isEmpty())
		{
			try
			{
				// Empty text gives null, meaning no bound, so "(,10]" accepts any value up to 10.
				return Double.parseDouble(str);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
}
